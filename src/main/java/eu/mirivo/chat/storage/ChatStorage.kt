package eu.mirivo.chat.storage

import eu.mirivo.chat.data.Chat
import eu.mirivo.chat.data.message.ChatMessage
import eu.mirivo.chat.storage.data.MessageUpdateResult

/**
 * Chats and their messages, each chat's messages in date order.
 */
interface ChatStorage {
    /**
     * Null when no chat has this id.
     */
    suspend fun getChat(id: String): Chat?

    suspend fun getChats(filter: (Chat) -> Boolean = { true }): List<Chat>

    suspend fun updateChatDetails(details: Chat)

    suspend fun removeChatDetails(chatId: String)

    /**
     * A stored message is replaced by one of lower status priority only when [canDowngradeStatus].
     */
    suspend fun updateMessage(message: ChatMessage, canDowngradeStatus: Boolean = false): MessageUpdateResult

    /**
     * canDowngradeStatus applies to each message as in updateMessage.
     */
    suspend fun updateMessagesAsBatch(chatId: String, messages: List<ChatMessage>, canDowngradeStatus: Boolean = false)

    /**
     * Keeps the stored date order and returns only messages passing filter.
     */
    suspend fun getMessages(chatId: String, filter: (ChatMessage) -> Boolean = { true }): List<ChatMessage>

    /**
     * Counts only messages passing filter.
     */
    suspend fun getMessagesCount(chatId: String, filter: (ChatMessage) -> Boolean = { true }): Int

    suspend fun getMessage(id: String): ChatMessage?
}

/**
 * Storage whose changes can be followed as flows.
 */
interface ObservableChatStorage : ChatStorage {
    val observer: ChatStorageChangeObserver
}
