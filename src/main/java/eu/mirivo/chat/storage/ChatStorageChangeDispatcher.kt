package eu.mirivo.chat.storage

import eu.mirivo.chat.data.Chat
import eu.mirivo.chat.data.ContentChangeEvent
import eu.mirivo.chat.data.message.ChatMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

/**
 * Receives the storage's change notifications and keeps them as flows for its observers.
 */
class ChatStorageChangeDispatcher {

    private val chats = MutableStateFlow<List<Chat>>(emptyList())
    private val messagesByChat = MutableStateFlow<Map<String, List<ChatMessage>>>(emptyMap())
    /**
     * Once 256 events wait for slow collectors, emit suspends the storage call that sent them.
     * With no collector, events are dropped.
     */
    private val contentChanges = MutableSharedFlow<ContentChangeEvent>(extraBufferCapacity = 256)

    /**
     * Observers see chats as a whole list, which notifyAllChatsChanged() sends after each insert,
     * update and delete; a single chat's insert, update or delete needs nothing more (the storage
     * sends a deleted chat's cleared messages itself).
     */
    suspend fun notifyChatInserted(chat: Chat) = Unit

    suspend fun notifyChatUpdated(chat: Chat) = Unit

    suspend fun notifyChatDeleted(chat: Chat) = Unit

    suspend fun notifyAllChatsChanged(chats: List<Chat>) {
        // Replaces the whole list; an equal consecutive list is not emitted again.
        this.chats.value = chats
    }

    suspend fun notifyMessageInserted(message: ChatMessage) {
        contentChanges.emit(ContentChangeEvent.MessageInserted(message))
    }

    suspend fun notifyMessageUpdated(message: ChatMessage) {
        contentChanges.emit(ContentChangeEvent.MessageUpdated(message))
    }

    suspend fun notifyReplaceMessages(chatId: String, messages: List<ChatMessage>) {
        contentChanges.emit(ContentChangeEvent.MessagesReplaced(chatId, messages))
    }

    suspend fun notifyAllMessagesChanged(chatId: String, messages: List<ChatMessage>) {
        // update retries on contention, so concurrent notifies for different chats do not lose
        // each other. An entry stays until that chat is notified again.
        messagesByChat.update { it + (chatId to messages) }
    }

    /**
     * A chat that has had no notification yet reads its messages from [storage].
     */
    fun asObserver(storage: ChatStorage): ChatStorageChangeObserver = object : ChatStorageChangeObserver {
        // Read-only views: only the dispatcher's notify calls change these.
        override val chats: StateFlow<List<Chat>> = this@ChatStorageChangeDispatcher.chats.asStateFlow()

        override val messagesByChat: StateFlow<Map<String, List<ChatMessage>>> =
            this@ChatStorageChangeDispatcher.messagesByChat.asStateFlow()

        override val contentChanges: SharedFlow<ContentChangeEvent> =
            this@ChatStorageChangeDispatcher.contentChanges.asSharedFlow()

        override fun messages(chatId: String): Flow<List<ChatMessage>> =
            messagesByChat.map { it[chatId] ?: storage.getMessages(chatId) }.distinctUntilChanged()
    }
}
