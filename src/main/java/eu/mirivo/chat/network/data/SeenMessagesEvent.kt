/*
 * Event reporting that the messages with the listed ids were seen; unlike message events, it
 * carries no delivery status.
 */
package eu.mirivo.chat.network.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("seen_message")
data class SeenMessagesEvent(
    override val id: String,
    override val date: Long,
    @SerialName("seen_message_ids") val seenMessageIds: List<String>,
    override val sender: ChatMessageSender? = null,
) : EventBase()
