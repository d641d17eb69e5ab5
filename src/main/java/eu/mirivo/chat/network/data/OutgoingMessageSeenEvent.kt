/*
 * Outgoing event, with serial name seen_message, that reports a list of message ids as seen under
 * the field seen_message_ids.
 */
package eu.mirivo.chat.network.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("seen_message")
public data class OutgoingMessageSeenEvent(
    override val id: String,
    @SerialName("seen_message_ids") val seenMessageIds: List<String>,
) : OutgoingEventBase()
