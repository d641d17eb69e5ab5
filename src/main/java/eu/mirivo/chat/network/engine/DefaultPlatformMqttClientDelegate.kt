/*
 * Bridges the platform MQTT client's callbacks to three shared flows: connection events,
 * subscription events with incoming messages, and publish results keyed by publishing id.
 * Callbacks emit with tryEmit, which does not suspend the client's callback threads. A publish
 * result is matched to its message through two maps guarded by the instance's lock. Whichever of
 * addPublishingMessage and the result callback comes second finds the other's entry, removes it
 * and emits the event. cleanPublishingMessages empties both maps, so entries still waiting there
 * are never emitted.
 */
package eu.mirivo.chat.network.engine

import co.touchlab.kermit.Logger
import eu.mirivo.chat.network.data.MqttMessage
import eu.mirivo.chat.network.exception.MqttException
import eu.mirivo.chat.network.exception.PublishingException
import eu.mirivo.chat.network.exception.SubscriptionException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Turns the platform client's callbacks into flows. A publish result may come before its message
 * is registered; it is then kept until the message arrives.
 */
internal class DefaultPlatformMqttClientDelegate(
    private val logger: Logger,
) : InternalPlatformMqttClientDelegate {

    /**
     * The flows have no replay and 1024 extra buffer slots. A collector that subscribes late
     * misses earlier events, and an event emitted with no collector is not kept.
     */
    private val _connectionFlow = MutableSharedFlow<ConnectionEvent>(extraBufferCapacity = BUFFER)
    private val _subscribeFlow = MutableSharedFlow<SubscriptionEvent>(extraBufferCapacity = BUFFER)
    private val _publishFlow = MutableSharedFlow<IdentifiablePublishingEvent>(extraBufferCapacity = BUFFER)

    override val connectionFlow: SharedFlow<ConnectionEvent> = _connectionFlow.asSharedFlow()
    override val subscribeFlow: SharedFlow<SubscriptionEvent> = _subscribeFlow.asSharedFlow()
    override val publishFlow: SharedFlow<IdentifiablePublishingEvent> = _publishFlow.asSharedFlow()

    /**
     * Messages registered before their result arrived, by publishing id. Each entry is removed by
     * the matching complete call.
     */
    private val publishingMessages = HashMap<Int, MqttMessage>()
    /**
     * Results that arrived before their message, by publishing id. They are kept as builders that
     * make the event once the message is known.
     */
    private val earlyResults = HashMap<Int, (MqttMessage) -> PublishingEvent>()

    override fun onConnected() {
        _connectionFlow.tryEmit(ConnectionEvent.Connected)
    }

    override fun onDisconnected(error: MqttException) {
        logger.i { "Disconnected: ${error.message}" }
        _connectionFlow.tryEmit(ConnectionEvent.Failure(error))
    }

    override fun onTopicSubscribed(topic: String) {
        _subscribeFlow.tryEmit(SubscriptionEvent.Success(topic))
    }

    override fun onNewMessage(message: MqttMessage) {
        _subscribeFlow.tryEmit(SubscriptionEvent.NewMessage(message))
    }

    override fun onSubscribeError(topic: String, error: SubscriptionException) {
        _subscribeFlow.tryEmit(SubscriptionEvent.Failure(topic, error))
    }

    override fun onMessagePublished(messageId: Int) {
        complete(messageId) { PublishingEvent.Success(it) }
    }

    override fun onPublishError(messageId: Int, error: PublishingException) {
        complete(messageId) { PublishingEvent.Failure(it, error) }
    }

    /**
     * Example: publish returns id 7, and onMessagePublished(7) runs before this. complete parked
     * the Success builder under 7, so here the builder is removed and applied to the message. With
     * nothing parked, the message is stored for complete. A repeated id replaces the earlier
     * entry.
     */
    override suspend fun addPublishingMessage(publishingId: Int, message: MqttMessage) {
        val result = synchronized(this) {
            earlyResults.remove(publishingId) ?: run {
                publishingMessages[publishingId] = message
                null
            }
        }
        // Emitted outside the lock because emit may suspend, and Kotlin allows no suspension point
        // inside synchronized.
        result?.let { _publishFlow.emit(IdentifiablePublishingEvent(publishingId, it(message))) }
    }

    override suspend fun cleanPublishingMessages() {
        synchronized(this) {
            publishingMessages.clear()
            earlyResults.clear()
        }
    }

    /**
     * Mirror of addPublishingMessage. It takes the registered message and emits the built event,
     * or parks the builder until the message is registered.
     */
    private fun complete(messageId: Int, result: (MqttMessage) -> PublishingEvent) {
        val message = synchronized(this) {
            publishingMessages.remove(messageId) ?: run {
                earlyResults[messageId] = result
                null
            }
        }
        message?.let { _publishFlow.tryEmit(IdentifiablePublishingEvent(messageId, result(it))) }
    }

    private companion object {
        const val BUFFER = 1024
    }
}
