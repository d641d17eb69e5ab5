/*
 * Serializable quick-reply suggestion holding an id and its text string.
 */
package eu.mirivo.chat.network.data

import kotlinx.serialization.Serializable

@Serializable
public data class QuickReplySuggestionNet(
    val id: String,
    val text: String,
)
