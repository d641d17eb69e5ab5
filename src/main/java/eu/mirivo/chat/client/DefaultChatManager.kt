/*
 * Gives each chat one manager. DefaultChatManager turns the storage's streams into eager
 * StateFlows for that chat and runs the user's actions through its ChatWriter in its own child
 * coroutine scope. DefaultChatManagerFactory caches the managers by chat id. Freezing a chat
 * through the factory stops sends, quick replies and quick reply requests, while marking messages
 * read still goes through. clear() cancels every cached manager's scope and empties both caches.
 */
package eu.mirivo.chat.client

import co.touchlab.kermit.Logger
import eu.mirivo.chat.async.ObservableFlow
import eu.mirivo.chat.async.ObservableStateFlow
import eu.mirivo.chat.async.ObservableStateFlowOfLists
import eu.mirivo.chat.async.stateIn
import eu.mirivo.chat.data.Chat
import eu.mirivo.chat.data.ChatStatus
import eu.mirivo.chat.data.ContentChangeEvent
import eu.mirivo.chat.data.QuickReplySuggestion
import eu.mirivo.chat.data.message.ChatMessage
import eu.mirivo.chat.data.message.MessageStatus
import eu.mirivo.chat.data.message.ServiceMessage
import eu.mirivo.chat.data.message.UserMessage
import eu.mirivo.chat.storage.ChatStorage
import eu.mirivo.chat.storage.ChatStorageChangeObserver
import eu.mirivo.chat.util.CoroutineRunner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * One chat's state from the storage and its user actions through the writer. A frozen manager
 * (its chat finished) sends nothing more.
 */
internal class DefaultChatManager(
    private val chatId: String,
    private val writer: ChatWriter,
    private val chatStorage: ChatStorage,
    observer: ChatStorageChangeObserver,
    parentScope: CoroutineScope,
    private val notificationManager: InternalNotificationManager,
    private val logger: Logger,
) : InternalChatManager, ChatLifeCycleManager by writer {

    /**
     * A SupervisorJob under the parent's job means one failed action does not cancel the manager's
     * other coroutines. Cancelling the parent still cancels all of them.
     */
    private val scope = CoroutineScope(parentScope.coroutineContext + SupervisorJob(parentScope.coroutineContext[Job]))
    private val runner = CoroutineRunner(scope)

    /**
     * Volatile because freeze() and the checks in the send methods may run on different threads.
     */
    @Volatile
    private var frozen = false

    private val quickReplies = MutableStateFlow<List<QuickReplySuggestion>>(emptyList())
    private val messages = observer.messages(chatId).stateIn(runner, SharingStarted.Eagerly, emptyList())

    override val messagesFlow: ObservableStateFlowOfLists<ChatMessage> = ObservableStateFlowOfLists(messages)

    override val availableQuickRepliesFlow: ObservableStateFlowOfLists<QuickReplySuggestion> =
        ObservableStateFlowOfLists(quickReplies.asStateFlow())

    override val unreadMessagesCountFlow: ObservableStateFlow<Int> =
        ObservableStateFlow(messages.map { it.count(::isUnread) }.stateIn(runner, SharingStarted.Eagerly, 0))

    /**
     * A chat that is not in the storage reads as ACTIVE.
     */
    override val chatStatusFlow: ObservableStateFlow<ChatStatus> = ObservableStateFlow(
        observer.chats
            .map { chats -> chats.firstOrNull { it.id == chatId }?.status ?: ChatStatus.ACTIVE }
            .stateIn(runner, SharingStarted.Eagerly, ChatStatus.ACTIVE)
    )

    override val contentChangeFlow: ObservableFlow<ContentChangeEvent> =
        ObservableFlow(observer.contentChanges.filter { it.chatId == chatId })

    /**
     * The suggestions are cleared only after writer.sendQuickReply returns.
     */
    override fun sendQuickReply(id: String) = launchUnlessFrozen {
        writer.sendQuickReply(id)
        quickReplies.value = emptyList()
    }

    /**
     * This is not checked against frozen, so a finished chat's messages can still be marked read.
     * The notification is dismissed after the writer returns.
     */
    override fun markMessagesAsRead(messageIds: List<String>) {
        scope.launch {
            writer.markMessagesAsRead(messageIds)
            notificationManager.dismiss(chatId)
        }
    }

    override fun sendMessage(text: String) = launchUnlessFrozen { writer.sendMessage(text) }

    /**
     * A push's details carry no status or order id, so a chat already held keeps its own.
     */
    override suspend fun updateChatDetails(chat: Chat) = chatStorage.updateChatDetails(
        chatStorage.getChat(chat.id)?.let { chat.copy(orderId = it.orderId, status = it.status) } ?: chat,
    )

    override suspend fun updateUserMessage(message: UserMessage) {
        chatStorage.updateMessage(message)
    }

    override suspend fun updateServiceMessage(message: ServiceMessage) {
        chatStorage.updateMessage(message)
    }

    override suspend fun updateQuickReplySuggestions(suggestions: List<QuickReplySuggestion>) {
        quickReplies.value = suggestions
    }

    override suspend fun fetchQuickReplySuggestions() {
        // The frozen flag is checked here directly, because this method already suspends in the
        // caller's coroutine.
        if (!frozen) writer.requestQuickReplySuggestions()
    }

    fun freeze() {
        frozen = true
    }

    fun close() = scope.cancel()

    /**
     * The frozen check happens when the action is requested, so an action launched just before
     * freeze() still runs.
     */
    private fun launchUnlessFrozen(action: suspend () -> Unit) {
        if (frozen) {
            logger.w { "Chat $chatId is finished; nothing is sent" }
        } else {
            scope.launch { action() }
        }
    }
}

/**
 * An incoming message of another person that the user has not read yet.
 */
internal fun isUnread(message: ChatMessage): Boolean =
    message is UserMessage && message.isIncoming && message.status != MessageStatus.SEEN

/**
 * Keeps one manager per chat for the client's lifetime.
 */
internal class DefaultChatManagerFactory(
    private val create: (String) -> DefaultChatManager,
) : ChatManagerFactory {

    private val managers = HashMap<String, DefaultChatManager>()
    private val frozenChatIds = HashSet<String>()

    @Synchronized
    override fun get(chatId: String): InternalChatManager = managers.getOrPut(chatId) {
        // A manager created after its chat was frozen starts out frozen. For example, freeze("a")
        // before any get("a") still makes get("a") return a frozen manager.
        create(chatId).apply { if (chatId in frozenChatIds) freeze() }
    }

    @Synchronized
    override fun freeze(chatId: String) {
        // The id is kept even when no manager exists yet, so a later get() still honours it.
        frozenChatIds += chatId
        managers[chatId]?.freeze()
    }

    @Synchronized
    override fun clear() {
        // Cancels each manager's scope before forgetting it, so their eager flows stop.
        managers.values.forEach { it.close() }
        managers.clear()
        frozenChatIds.clear()
    }
}
