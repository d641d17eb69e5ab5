/*
 * Runs the chat client. Each collaborator is resolved lazily from the client's own Koin scope, and
 * initialize() starts the coroutines that connect to MQTT, route incoming events, apply pushes,
 * fetch quick replies and keep the active chat ids stored. handleMqttConnectionChange turns MQTT
 * connection events into the status flow. A successful subscription marks the client CONNECTED and
 * refetches the chats. An incoming event for a chat the storage does not hold first triggers a
 * one-time history request. dispose() cancels the coroutine scope and clears the subscriptions and
 * chat managers, then disconnects and closes the Koin scope in a separate coroutine.
 */
package eu.mirivo.chat.client

import co.touchlab.kermit.Logger
import eu.mirivo.chat.async.ObservableStateFlow
import eu.mirivo.chat.async.ObservableStateFlowOfLists
import eu.mirivo.chat.async.replaceIn
import eu.mirivo.chat.async.stateIn
import eu.mirivo.chat.data.Chat
import eu.mirivo.chat.data.ChatStatus
import eu.mirivo.chat.data.ClientStatus
import eu.mirivo.chat.data.message.MessageEvent
import eu.mirivo.chat.data.message.MessageStatus
import eu.mirivo.chat.di.ChatKitScopeComponent
import eu.mirivo.chat.network.data.QoS
import eu.mirivo.chat.network.engine.ConnectionEvent
import eu.mirivo.chat.network.engine.MqttClient
import eu.mirivo.chat.network.exception.MqttException
import eu.mirivo.chat.util.CoroutineRunner
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.core.component.inject
import org.koin.core.scope.Scope

/**
 * The ChatClient as Koin builds it: what it uses comes from its own Koin scope.
 */
internal interface InternalChatClient : ChatClient {

    /**
     * Disconnects and stops the client; it is not usable afterwards.
     */
    fun dispose()
}

internal class DefaultChatClient(
    private val logger: Logger,
) : InternalChatClient, ChatKitScopeComponent {

    /**
     * Created on first read through ClientScopeProvider and closed at the end of dispose().
     */
    override val scope: Scope by lazy(ClientScopeProvider(this))

    /**
     * None of these objects is built until something first reads it.
     */
    private val coroutineScope: CoroutineScope by lazy(ClientCoroutineScopeProvider(this, null, null))
    private val chatApiService by lazy(ChatApiServiceProvider(this, null, null))
    internal val mqttClient: MqttClient by lazy(MqttClientProvider(this, null, null))
    private val chatSubscriber by lazy(ChatSubscriberProvider(this, null, null))
    private val messageRouter by lazy(MessageRouterProvider(this, null, null))
    private val chatManagerFactory by lazy(ChatManagerFactoryProvider(this, null, null))
    private val pendingRawMessageStorage by lazy(PendingRawMessageStorageProvider(this, null, null))
    private val chatPushReceiver by lazy(ChatPushReceiverProvider(this, null, null))
    private val chatConfig by lazy(ChatConfigProvider(this, null, null))
    private val activeChatIdStorage by lazy(ActiveChatIdStorageProvider(this, null, null))
    private val chatStorageChangeObserver by lazy(ChatStorageChangeObserverProvider(this, null, null))
    private val chatStorage by lazy(ChatStorageProvider(this, null, null))
    private val notificationManager: InternalNotificationManager by inject()

    /**
     * Stays CONNECTING until a connection event or a subscription result changes it.
     */
    private val statusFlow = MutableStateFlow(ClientStatus.CONNECTING)
    private val observableStatus = ObservableStateFlow(statusFlow.asStateFlow())
    /**
     * Holds the job of the latest subscribeToChatTopics call, which is set through replaceIn.
     */
    private val subscriptionJob = atomic<Job?>(null)

    /**
     * handleMqttConnectionChange reads this to tell a first Connected event from a reconnection.
     */
    internal val isInitialConnectionEstablished = MutableStateFlow(false)
    /**
     * Holds the chat ids whose history was already requested. Several coroutines add to it, so it
     * is used only under chatHistoryRequestsMutex.
     */
    internal val chatHistoryRequests = mutableSetOf<String>()
    internal val chatHistoryRequestsMutex = Mutex()

    /**
     * Sums the unread messages over all stored chats. For example, chats with 2 and 3 unread
     * incoming messages give 5. It is shared eagerly from 0, so the value stays current even with
     * no collector.
     */
    private val allUnreadCount: StateFlow<Int> by lazy {
        chatStorageChangeObserver.messagesByChat
            .map { chats -> chats.values.sumOf { messages -> messages.count(::isUnread) } }
            .stateIn(CoroutineRunner(coroutineScope), SharingStarted.Eagerly, 0)
    }

    override val status: ClientStatus
        get() = statusFlow.value

    override fun observeStatus(): ObservableStateFlow<ClientStatus> = observableStatus

    override val allUnreadMessagesCount: Int
        get() = allUnreadCount.value

    override fun observeAllUnreadMessagesCount(): ObservableStateFlow<Int> = ObservableStateFlow(allUnreadCount)

    override fun observeChatsList(): ObservableStateFlowOfLists<Chat> =
        ObservableStateFlowOfLists(chatStorageChangeObserver.chats)

    override fun getChatManager(chatId: String): ChatManager = getInternalChatManager(chatId)

    internal fun getInternalChatManager(chatId: String): InternalChatManager = chatManagerFactory.get(chatId)

    /**
     * Connects and starts handling incoming events, pushes, quick replies and the active chats.
     */
    fun initialize() {
        // Reading the lazy property starts its eager collection before the other coroutines are
        // launched.
        allUnreadCount
        coroutineScope.launch {
            // Within this coroutine, routePending() completes before connectToMqtt() is called.
            messageRouter.routePending()
            connectToMqtt()
        }
        coroutineScope.launch { observeIncomingMessages() }
        coroutineScope.launch {
            chatPushReceiver.receivedPushMessages.collect(ChatPushMessageCollector(this@DefaultChatClient))
        }
        coroutineScope.launch { observeQuickReplies() }
        coroutineScope.launch {
            // Keeps the stored set equal to the ids of the chats with ACTIVE status. For example,
            // chat a (ACTIVE) and chat b (FINISHED) store {a}.
            chatStorageChangeObserver.chats.collect { chats ->
                activeChatIdStorage.chatIds = chats.filter { it.status == ChatStatus.ACTIVE }.map { it.id }.toSet()
            }
        }
    }

    override fun dispose() {
        // The scope is cancelled first, so no collector of this client reacts to the cleanup
        // below. The status then reads DISCONNECTED at once.
        coroutineScope.cancel()
        statusFlow.value = ClientStatus.DISCONNECTED
        chatSubscriber.clear()
        chatManagerFactory.clear()
        // coroutineScope is already cancelled, so a fresh scope runs the suspending disconnect.
        // The Koin scope is closed only after the disconnect returns.
        CoroutineScope(Dispatchers.Default).launch {
            mqttClient.disconnect()
            scope.close()
        }
    }

    internal suspend fun handleMqttConnectionChange(event: ConnectionEvent) {
        logger.d { "MQTT connection: $event" }
        when (event) {
            // isInitialConnectionEstablished picks the path: false leads to the first-connection
            // subscription, and true leads to handleConnectionRestored.
            ConnectionEvent.Connected -> if (isInitialConnectionEstablished.value) {
                handleConnectionRestored()
            } else {
                handleConnectionEstablishedSubscription()
            }
            ConnectionEvent.Reconnecting -> statusFlow.value = ClientStatus.RECONNECTING
            ConnectionEvent.Disconnected -> onDisconnected()
            is ConnectionEvent.Failure -> onConnectionFailure(event.error)
        }
    }

    /**
     * A new connection has no subscriptions: subscribe again and refetch what the client holds.
     */
    internal suspend fun handleConnectionRestored() {
        // The empty callback means a restored connection only resubscribes. CONNECTED and the chat
        // refresh still come from subscribeToChatTopics itself.
        subscribeToChatTopics {}
    }

    internal suspend fun onConnectionFailure(error: MqttException) {
        logger.w(error) { "MQTT connection failed" }
        statusFlow.value = ClientStatus.FAILED
    }

    internal suspend fun onDisconnected() {
        statusFlow.value = ClientStatus.DISCONNECTED
    }

    /**
     * Subscribes the user's incoming topic; once subscribed, the client is CONNECTED and refetches
     * its chats.
     */
    internal suspend fun subscribeToChatTopics(onSubscribed: () -> Unit) {
        // The subscription runs in its own child coroutine, so this function returns at once. The
        // child's job is stored in subscriptionJob.
        coroutineScope.launch {
            chatSubscriber.subscribeFor(
                topic = chatConfig.incomingTopic,
                qos = QoS.AT_LEAST_ONCE,
                statusCollector = { status ->
                    if (status == DefaultChatSubscriber.SubscriptionStatus.SUBSCRIBED) {
                        // onSubscribed runs before the status turns CONNECTED, so the caller's
                        // step is done by the time status observers see it.
                        onSubscribed()
                        statusFlow.value = ClientStatus.CONNECTED
                        coroutineScope.launch { refreshChats() }
                    } else {
                        // FAILED is the only other subscription status, and it sets the client to
                        // FAILED.
                        statusFlow.value = ClientStatus.FAILED
                    }
                },
                messagesCollector = messageRouter,
            )
        }.replaceIn(subscriptionJob)
    }

    internal suspend fun observeIncomingMessages() {
        val collector = IncomingMessageCollector(this)
        // An event for a chat the storage does not hold triggers a history request before it goes
        // to IncomingMessageCollector. The request is skipped for a chat id already in
        // chatHistoryRequests.
        messageRouter.collect(FlowCollector { box ->
            if (chatStorage.getChat(box.chatId) == null) requestChatHistoryOnce(box.chatId)
            collector.emit(box)
        })
    }

    internal suspend fun handleChatLifeCycleEvent(
        chatId: String,
        event: MessageEvent.LifeCycle,
        manager: ChatLifeCycleManager,
    ) {
        // Start stores the chat. Finish marks it finished, freezes its manager so nothing more is
        // sent, and dismisses its notification. MessageSeen raises the listed messages to SEEN.
        when (event) {
            is MessageEvent.LifeCycle.Start -> manager.startChat(event)
            is MessageEvent.LifeCycle.Finish -> {
                manager.endChat(event)
                chatManagerFactory.freeze(chatId)
                notificationManager.dismiss(chatId)
            }
            is MessageEvent.LifeCycle.MessageSeen -> chatStorage.updateMessagesStatus(event.seenMessagesIds, MessageStatus.SEEN)
        }
    }

    internal suspend fun fetchChatHistory(chatId: String) {
        val history = chatApiService.getChatHistory(chatId)
        // The chat details are stored before the messages, so the batch goes into a chat the
        // storage already holds.
        chatStorage.updateChatDetails(history.chat)
        chatStorage.updateMessagesAsBatch(chatId, history.messages)
    }

    /**
     * Stores the active chats and fetches the history of every chat the client holds.
     */
    private suspend fun refreshChats() {
        // A failure, such as a failed request, is logged and not thrown, so the coroutine launched
        // after subscribing does not fail.
        runCatching {
            chatApiService.getActiveChats().forEach { chatStorage.updateChatDetails(it) }
            // Runs after the active chats are stored, so their histories are requested too. Ids
            // already requested are skipped.
            chatStorage.getChats().forEach { requestChatHistoryOnce(it.id) }
        }.onFailure { logger.w(it) { "Refreshing the chats failed" } }
    }

    /**
     * Skips a chat whose history is being fetched already.
     */
    private suspend fun requestChatHistoryOnce(chatId: String) {
        // add() returns false for an id already in the set, so only the first caller for a chat id
        // requests its history. The lock is released before the request is made.
        if (chatHistoryRequestsMutex.withLock { chatHistoryRequests.add(chatId) }) {
            requestChatHistory(chatId)
        }
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    private suspend fun observeQuickReplies() {
        // Pairs each chats list with the client status and maps each pair to a flow. flatMapConcat
        // runs those flows one after another, and QuickReplyFetcher collects what they emit.
        QuickReplyStatusFlow(combine(chatStorageChangeObserver.chats, statusFlow, ChatsStatusPairing()::invoke))
            .flatMapConcat(ChatsFlowMapper()::invoke)
            .collect(QuickReplyFetcher(this))
    }
}
