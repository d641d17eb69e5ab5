/*
 * Models storage changes to one chat's messages as an insertion, an update or a replacement of
 * them all, and each change names its chat id.
 */
package eu.mirivo.chat.data

import eu.mirivo.chat.data.message.ChatMessage

/**
 * One change of a chat's messages, as the storage reported it.
 */
sealed class ContentChangeEvent {
    abstract val chatId: String

    data class MessageInserted(val message: ChatMessage) : ContentChangeEvent() {
        override val chatId: String get() = message.chatId
    }

    data class MessageUpdated(val message: ChatMessage) : ContentChangeEvent() {
        override val chatId: String get() = message.chatId
    }

    /**
     * Carries its own chat id because the list may be empty and then has no message to take it
     * from.
     */
    data class MessagesReplaced(override val chatId: String, val messages: List<ChatMessage>) : ContentChangeEvent()
}
