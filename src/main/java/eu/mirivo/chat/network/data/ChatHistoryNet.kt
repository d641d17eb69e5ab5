/*
 * Models a chat history payload whose messages each decode through ChatMessageSerializer into
 * MessageEventBase, alongside the chat details.
 */
package eu.mirivo.chat.network.data

import eu.mirivo.chat.network.data.serializer.ChatMessageSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing finish_chat_event key decodes to a null endChatEvent through its default.
 */
@Serializable
data class ChatHistoryNet(
    @SerialName("chat_details") val chatDetails: ChatDetailsNet,
    val messages: List<@Serializable(ChatMessageSerializer::class) MessageEventBase>,
    @SerialName("finish_chat_event") val endChatEvent: EndChatEvent? = null,
)
