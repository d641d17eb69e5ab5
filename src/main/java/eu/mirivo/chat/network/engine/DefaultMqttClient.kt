/*
 * Wraps a platform MQTT client as coroutine flows: calls go to the platform client, and its
 * callbacks come back through a delegate's shared flows. connect, publish and subscribe each start
 * their platform call only once the matching delegate flow is subscribed, so an event that arrives
 * at once is not missed. The disconnecting flag, set by disconnect, ends an active connect flow at
 * the next connection event.
 */
package eu.mirivo.chat.network.engine

import co.touchlab.kermit.Logger
import eu.mirivo.chat.network.data.MqttMessage
import eu.mirivo.chat.network.data.QoS
import eu.mirivo.chat.network.exception.PublishingException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The MqttClient over a platform client. The platform client keeps reconnecting after a failure
 * until disconnect() is called, so a failure is followed by Reconnecting.
 */
internal class DefaultMqttClient(
    settings: MqttSettings,
    factory: PlatformMqttClientFactory,
    private val logger: Logger,
    private val publishTimeoutMs: Long = PUBLISH_TIMEOUT_MS,
) : MqttClient {

    private val delegate: InternalPlatformMqttClientDelegate = DefaultPlatformMqttClientDelegate(logger)

    private val platformClient: PlatformMqttClient =
        factory.createClient(settings.mqttConnection, settings.credentialsProvider, delegate)

    /**
     * Written by disconnect and read in the connect flow's collector, possibly on other threads,
     * so it is volatile.
     */
    @Volatile
    private var disconnecting = false

    override fun connect(): Flow<ConnectionEvent> = delegate.connectionFlow
        .onSubscription {
            disconnecting = false
            platformClient.connect()
        }
        .transformWhile { event ->
            when {
                // Once disconnect has begun, the next event ends the flow with Disconnected,
                // whatever the platform reported.
                disconnecting -> {
                    emit(ConnectionEvent.Disconnected)
                    false
                }
                event is ConnectionEvent.Failure -> {
                    emit(event)
                    emit(ConnectionEvent.Reconnecting)
                    true
                }
                else -> {
                    emit(event)
                    true
                }
            }
        }

    /**
     * Waits for the platform client to report the disconnection, then releases it.
     */
    override suspend fun disconnect() {
        disconnecting = true
        // If no event arrives within five seconds, cleanup runs anyway.
        withTimeoutOrNull(DISCONNECT_TIMEOUT_MS) {
            delegate.connectionFlow.onSubscription { platformClient.disconnect() }.first()
        }
        platformClient.cleanup()
        delegate.cleanPublishingMessages()
    }

    override suspend fun publish(message: MqttMessage, qos: QoS): PublishingEvent =
        withTimeoutOrNull(publishTimeoutMs) {
            // Stays 0 only if publish throws; in that case the first check passes on the error
            // instead of the id.
            var publishingId = 0
            var error: PublishingException? = null
            delegate.publishFlow
                .onSubscription {
                    try {
                        publishingId = platformClient.publish(message, qos)
                        delegate.addPublishingMessage(publishingId, message)
                    } catch (e: PublishingException) {
                        error = e
                        // Emitting the failure into the collected flow lets first return it at
                        // once rather than waiting for the timeout.
                        emit(IdentifiablePublishingEvent(publishingId, PublishingEvent.Failure(message, e)))
                    }
                }
                .first { error != null || it.publishingId == publishingId }
                .event
        } ?: PublishingEvent.Timeout(message).also { logger.w { "Publishing timed out: $message" } }

    /**
     * The delegate's flow carries events for all topics, so only events for this topic pass.
     */
    override fun subscribe(topic: String, qos: QoS): Flow<SubscriptionEvent> = delegate.subscribeFlow
        .onSubscription { platformClient.subscribe(topic, qos) }
        .filter { it.topic == topic }

    private companion object {
        const val PUBLISH_TIMEOUT_MS = 10_000L
        const val DISCONNECT_TIMEOUT_MS = 5_000L
    }
}
