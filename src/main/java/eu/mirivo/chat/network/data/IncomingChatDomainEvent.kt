package eu.mirivo.chat.network.data

import kotlinx.serialization.Serializable

/**
 * Holds two ids: the broker event's own, and the chat's in chat.id.
 */
@Serializable
data class IncomingChatDomainEvent(
    override val id: String,
    val chat: IncomingChatEvent,
) : BrokerEvent()

/**
 * The chat an event belongs to, with the event itself.
 */
@Serializable
data class IncomingChatEvent(
    val id: String,
    val event: EventBase,
)
