/*
 * Pairs translated text with its attribution, as serializable network data.
 */
package eu.mirivo.chat.network.data

import kotlinx.serialization.Serializable

@Serializable
data class TranslationInfoNet(
    val text: String,
    val attribution: AttributionInfoNet
)
