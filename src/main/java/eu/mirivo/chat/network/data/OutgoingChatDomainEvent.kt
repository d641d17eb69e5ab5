/*
 * Envelope of an event the client sends, with its event id and the sender's context.
 */
package eu.mirivo.chat.network.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OutgoingChatDomainEvent(
    @SerialName("event_id") val eventId: String,
    val chat: OutgoingChatEvent,
    val context: ClientContext,
)
