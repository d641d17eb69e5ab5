/*
 * Serializable EventBase subtype holding only an id, a date and a sender that may be omitted.
 */
package eu.mirivo.chat.network.data

import kotlinx.serialization.Serializable

@Serializable
data class UnknownChatEvent(
    override val id: String,
    override val date: Long,
    override val sender: ChatMessageSender? = null,
) : EventBase()
