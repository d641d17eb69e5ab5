/*
 * Wire form of a translation's attribution text.
 */
package eu.mirivo.chat.network.data

import kotlinx.serialization.Serializable

@Serializable
data class AttributionInfoNet(
    val text: String,
)
