/*
 * Pairs a translated text with its attribution details.
 */
package eu.mirivo.chat.data.message

data class TranslationInfo(
    val text: String,
    val attribution: AttributionInfo,
)
