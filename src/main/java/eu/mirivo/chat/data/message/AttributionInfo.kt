/*
 * Attribution text that accompanies a translation.
 */
package eu.mirivo.chat.data.message

data class AttributionInfo(
    val text: String,
)
