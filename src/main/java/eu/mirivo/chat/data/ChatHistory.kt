package eu.mirivo.chat.data

import eu.mirivo.chat.data.message.ChatMessage

/**
 * A chat's details with the messages the server keeps for it.
 */
data class ChatHistory(
    val chat: Chat,
    val messages: List<ChatMessage>,
)
