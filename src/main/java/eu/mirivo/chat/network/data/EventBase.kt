package eu.mirivo.chat.network.data

import eu.mirivo.chat.network.data.serializer.ChatEventSerializer
import eu.mirivo.chat.network.data.serializer.ChatMessageSerializer
import kotlinx.serialization.Serializable

@Serializable(with = ChatEventSerializer::class)
sealed class EventBase {
    abstract val id: String
    abstract val date: Long
    abstract val sender: ChatMessageSender?
}

/**
 * An event that is a message of the chat, with its delivery status.
 */
@Serializable(with = ChatMessageSerializer::class)
sealed class MessageEventBase : EventBase() {
    /**
     * Only message events carry a status; finish and seen_message events do not.
     */
    abstract val status: MessageStatusNet
}
