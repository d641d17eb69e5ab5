/*
 * Serializable sender identity whose id and name are both required non-null strings.
 */
package eu.mirivo.chat.network.data

import kotlinx.serialization.Serializable

@Serializable
data class ChatMessageSender(
    val id: String,
    val name: String,
)
