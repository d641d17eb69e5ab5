package eu.mirivo.chat.network.data

import eu.mirivo.chat.network.data.serializer.ChatEventSerializer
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
@Serializable(with = eu.mirivo.chat.network.data.serializer.ChatMessageSerializer::class)
sealed class MessageEventBase : EventBase() {
    abstract val status: MessageStatusNet
}
