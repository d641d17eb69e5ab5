package eu.mirivo.chat.storage

import eu.mirivo.chat.data.Chat
import eu.mirivo.chat.data.ContentChangeEvent
import eu.mirivo.chat.data.message.ChatMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The storage's content as flows: all chats, each chat's messages, and each change of messages.
 */
interface ChatStorageChangeObserver {
    val chats: StateFlow<List<Chat>>

    /**
     * Messages keyed by chat id.
     */
    val messagesByChat: StateFlow<Map<String, List<ChatMessage>>>

    /**
     * Single message inserts, updates and replacements as they happen.
     */
    val contentChanges: SharedFlow<ContentChangeEvent>

    /**
     * The current messages of one chat, emitted again when they change.
     */
    fun messages(chatId: String): Flow<List<ChatMessage>>
}
