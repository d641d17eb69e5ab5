package eu.mirivo.chat.data

import eu.mirivo.chat.data.message.ChatMessage

/**
 * A push parsed by ChatPushParser: the chat's details and the message it announces.
 */
data class ChatPushMessage(
    val chat: Chat,
    val message: ChatMessage,
)
