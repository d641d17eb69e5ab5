/*
 * Keeps chats and their messages in memory, guarded by one coroutine mutex, and reports writes
 * through a ChatStorageChangeDispatcher. Three maps work together: chats by id, each chat's
 * message ids kept in date order, and messages by id. A write first updates the message map, then
 * rebuilds that chat's ordered id set, then sends notifications. Each public method takes the
 * mutex once. The private helpers assume the mutex is already held, and every notification is sent
 * from inside the lock after the maps agree.
 */
package eu.mirivo.chat.storage

import co.touchlab.kermit.Logger

import eu.mirivo.chat.data.Chat
import eu.mirivo.chat.data.message.ChatMessage
import eu.mirivo.chat.storage.data.MessageUpdateResult

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

public class InMemoryChatStorage(
    private val changeDispatcher: ChatStorageChangeDispatcher,
    private val logger: Logger,
) : ObservableChatStorage {

    /**
     * kotlinx Mutex is not reentrant, so code already running inside withLock must use the private
     * helpers and never call the public suspend methods, or it would suspend forever.
     */
    private val storageMutex: Mutex = Mutex(locked = false)

    /**
     * Insertion-ordered, so chat lists come out in first-insert order; overwriting an existing key
     * keeps its position.
     */
    private val chatsMap: MutableMap<String, Chat> = linkedMapOf()

    /**
     * Chat id to message ids, re-sorted by message date after every write. Readers look each id up
     * in messagesMap and drop ids that are missing.
     */
    private val chatMessagesMap: MutableMap<String, LinkedHashSet<String>> = hashMapOf()

    /**
     * Keyed by message id alone, so an id can belong to only one chat; updateMessageUnsafe returns
     * FAILED when it arrives for a different chat.
     */
    private val messagesMap: MutableMap<String, ChatMessage> = hashMapOf()

    /**
     * A new observer is built on every access.
     */
    override val observer: ChatStorageChangeObserver
        get() = changeDispatcher.asObserver(this)

    override suspend fun getChat(id: String): Chat? {
        return storageMutex.withLock { chatsMap[id] }
    }

    override suspend fun getChats(filter: (Chat) -> Boolean): List<Chat> {
        return storageMutex.withLock { chatsMap.values.filter(filter) }
    }

    /**
     * A new chat gets an empty id set unless messages for it were stored earlier, in which case
     * their set is kept. Storing an equal Chat sends no notification.
     */
    override suspend fun updateChatDetails(details: Chat) {
        storageMutex.withLock {
            val id = details.id
            val oldChat = chatsMap[id]
            chatsMap[id] = details

            when {
                oldChat == null -> {
                    if (id !in chatMessagesMap) {
                        chatMessagesMap[id] = linkedSetOf()
                    }
                    notifyChatInserted(details)
                }
                oldChat != details -> {
                    notifyChatUpdated(details)
                }
            }
        }
    }

    /**
     * The early return leaves the whole function, and withLock still releases the mutex. The
     * chat-deleted event goes out before its messages are removed.
     */
    override suspend fun removeChatDetails(chatId: String) {
        storageMutex.withLock {
            val oldChat = chatsMap.remove(chatId)
            if (oldChat == null) {
                logger.w { "Trying to delete not existing chat!" }
                return
            }
            notifyChatDeleted(oldChat)

            // The empty full-list event is sent only if the chat had an id set.
            chatMessagesMap.remove(chatId)?.let { chatMessages ->
                chatMessages.forEach { messagesMap.remove(it) }
                changeDispatcher.notifyAllMessagesChanged(chatId, emptyList())
            }
        }
    }

    override suspend fun updateMessage(
        message: ChatMessage,
        canDowngradeStatus: Boolean,
    ): MessageUpdateResult {
        // Messages for chats that are not cached are still stored; the code only logs a warning.
        return storageMutex.withLock {
            val chatId = message.chatId
            if (chatId !in chatsMap) {
                logger.w { "Attempt to update/put a message ${message.id} in a not cached chat $chatId" }
            }
            val updateResult = updateMessageUnsafe(
                chatId = chatId,
                message = message,
                canDowngradeStatus = canDowngradeStatus
            )

            // The id is added again and the whole set is re-sorted by date, so a changed date
            // moves the message. For example, ids with dates b=2, a=5 plus a new c=3 become b, c,
            // a. Null dates sort first.
            if (updateResult == MessageUpdateResult.INSERTED || updateResult == MessageUpdateResult.CHANGED) {
                val newMessageIds = if (chatId in chatMessagesMap) {
                    LinkedHashSet(
                        chatMessagesMap.getValue(chatId).apply {
                            add(message.id)
                        }.sortedBy { messagesMap[it]?.date }
                    )
                } else {
                    // Starts an id set for a chat that had none, such as one whose details were
                    // never stored.
                    linkedSetOf(message.id)
                }
                chatMessagesMap[chatId] = newMessageIds
            }

            when (updateResult) {
                MessageUpdateResult.INSERTED -> notifyMessageInserted(message)
                MessageUpdateResult.CHANGED -> notifyMessageUpdated(message)
                else -> {}
            }

            updateResult
        }
    }

    /**
     * Sends no per-message insert or update events. After all writes it sends one full replacement
     * for the chat, even when nothing changed, provided the chat has an id set.
     */
    override suspend fun updateMessagesAsBatch(
        chatId: String,
        messages: List<ChatMessage>,
        canDowngradeStatus: Boolean,
    ) {
        storageMutex.withLock {
            if (chatId !in chatsMap) {
                logger.w { "Attempt to update/put a batch of messages in a not cached chat $chatId" }
            }
            // toList forces the sequence, so updateMessageUnsafe runs exactly once per message, in
            // list order.
            messages
                .asSequence()
                .filter {
                    val updateResult = updateMessageUnsafe(
                        chatId = chatId,
                        message = it,
                        canDowngradeStatus = canDowngradeStatus
                    )
                    updateResult == MessageUpdateResult.INSERTED || updateResult == MessageUpdateResult.CHANGED
                }
                .map { it.id }
                .toList()
                .let { newMessagesIds ->
                    if (newMessagesIds.isNotEmpty()) {
                        // If the batch holds the same id twice, for example inserted and then
                        // changed, the list repeats it; the LinkedHashSet below keeps one copy.
                        val updatedMessageIds = chatMessagesMap[chatId]?.apply {
                            addAll(newMessagesIds)
                        } ?: newMessagesIds

                        chatMessagesMap[chatId] = LinkedHashSet(
                            updatedMessageIds.sortedBy { messagesMap[it]?.date }
                        )
                    }
                }

            notifyReplaceAllMessages(chatId)
        }
    }

    /**
     * Caller must hold storageMutex. Only messagesMap is written here, and the caller is left to
     * update the chat's id set.
     */
    private fun updateMessageUnsafe(
        chatId: String,
        message: ChatMessage,
        canDowngradeStatus: Boolean,
    ): MessageUpdateResult {
        val messageId = message.id
        val oldMessage = messagesMap[messageId]

        return when {
            oldMessage == null -> {
                logger.d { "Inserted a message $messageId to storage" }
                messagesMap[messageId] = message
                MessageUpdateResult.INSERTED
            }
            oldMessage.chatId != chatId -> {
                logger.e {
                    "Message $messageId is already stored in chat ${oldMessage.chatId}, " +
                        "but now it is received to $chatId"
                }
                MessageUpdateResult.FAILED
            }
            else -> {
                val oldStatus = oldMessage.status
                val oldPriority = oldStatus.priority
                val newStatus = message.status
                val newPriority = newStatus.priority

                // A higher-priority status always wins; otherwise the message is replaced only
                // if it differs and the status is not being downgraded (unless allowed).
                when {
                    // Worked case: with old priority 2 and new priority 1, the write is kept only
                    // if canDowngradeStatus is true and the messages differ. With equal
                    // priorities, an equal message gives IGNORED.
                    oldPriority < newPriority ||
                        ((canDowngradeStatus || oldPriority == newPriority) &&
                            oldMessage != message) -> {
                        logger.d {
                            "Changed a message $messageId in storage. Status: $oldStatus -> $newStatus"
                        }
                        messagesMap[messageId] = message
                        MessageUpdateResult.CHANGED
                    }
                    else -> {
                        MessageUpdateResult.IGNORED
                    }
                }
            }
        }
    }

    /**
     * Results follow the chat's date order. A known chat with no messages returns an empty list
     * without logging.
     */
    override suspend fun getMessages(
        chatId: String,
        filter: (ChatMessage) -> Boolean,
    ): List<ChatMessage> {
        return storageMutex.withLock {
            val chatMessages = chatMessagesMap[chatId]
            if (chatMessages != null) {
                chatMessages
                    .mapNotNull { messagesMap[it] }
                    .filter(filter)
            } else {
                logger.i { "Trying to get messages for not existing chat with id: $chatId" }
                emptyList()
            }
        }
    }

    /**
     * Gets its lock through getMessages, so it must not be called while the lock is held.
     */
    override suspend fun getMessagesCount(
        chatId: String,
        filter: (ChatMessage) -> Boolean,
    ): Int {
        return getMessages(chatId, filter).size
    }

    override suspend fun getMessage(id: String): ChatMessage? {
        return storageMutex.withLock { messagesMap[id] }
    }

    /**
     * Each single-chat event is followed by a snapshot of all chats.
     */
    private suspend fun notifyChatInserted(chat: Chat) {
        changeDispatcher.notifyChatInserted(chat)
        notifyAllChatsChanged()
    }

    private suspend fun notifyChatUpdated(chat: Chat) {
        changeDispatcher.notifyChatUpdated(chat)
        notifyAllChatsChanged()
    }

    private suspend fun notifyChatDeleted(chat: Chat) {
        changeDispatcher.notifyChatDeleted(chat)
        notifyAllChatsChanged()
    }

    /**
     * Each single-message event is followed by a snapshot of that chat's messages in date order.
     */
    private suspend fun notifyMessageInserted(message: ChatMessage) {
        changeDispatcher.notifyMessageInserted(message)
        notifyAllMessagesChanged(message.chatId)
    }

    private suspend fun notifyMessageUpdated(message: ChatMessage) {
        changeDispatcher.notifyMessageUpdated(message)
        notifyAllMessagesChanged(message.chatId)
    }

    private suspend fun notifyAllChatsChanged() {
        changeDispatcher.notifyAllChatsChanged(chatsMap.values.toList())
    }

    /**
     * Sends the same list as both a replace event and a full-change event; nothing is sent if the
     * chat has no id set.
     */
    private suspend fun notifyReplaceAllMessages(chatId: String) {
        val chatMessages = chatMessagesMap[chatId] ?: return

        val messages = chatMessages.mapNotNull { messagesMap[it] }
        changeDispatcher.notifyReplaceMessages(chatId, messages)
        changeDispatcher.notifyAllMessagesChanged(chatId, messages)
    }

    private suspend fun notifyAllMessagesChanged(chatId: String) {
        val chatMessages = chatMessagesMap[chatId] ?: return

        val messages = chatMessages.mapNotNull { messagesMap[it] }
        changeDispatcher.notifyAllMessagesChanged(chatId, messages)
    }
}
