/*
 * Implements the platform client on Paho's asynchronous client and reports outcomes to the
 * delegate rather than returning them. The constructor installs one callback that forwards
 * connects, connection loss and arrived messages. connect, disconnect and subscribe pass action
 * listeners whose success or failure ends in the matching delegate call, and a synchronous Paho
 * exception takes the same failure path. The volatile stopped flag is set by disconnect and
 * cleanup and cleared by connect. It keeps the single-thread retry scheduler from connecting
 * again.
 */
package eu.mirivo.chat.network.engine

import eu.mirivo.chat.network.CredentialsProvider
import eu.mirivo.chat.network.data.MqttConnection
import eu.mirivo.chat.network.data.MqttMessage
import eu.mirivo.chat.network.data.QoS
import eu.mirivo.chat.network.exception.MqttException
import eu.mirivo.chat.network.exception.PublishingException
import eu.mirivo.chat.network.exception.SubscriptionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.eclipse.paho.client.mqttv3.MqttException as PahoException
import org.eclipse.paho.client.mqttv3.MqttMessage as PahoMessage

/**
 * The platform client on Eclipse Paho. Paho reconnects a lost connection by itself; a failed
 * first connect is retried here until disconnect().
 */
internal class PahoMqttClient(
    private val connection: MqttConnection,
    private val credentialsProvider: CredentialsProvider,
    private val delegate: PlatformMqttClientDelegate,
) : PlatformMqttClient {

    /**
     * Session state lives only in memory, matching the clean session requested in connect.
     */
    private val client = MqttAsyncClient(connection.brokerUrl, connection.clientId, MemoryPersistence())
    /**
     * One daemon thread runs delayed connect retries, so a pending retry does not keep the JVM
     * alive.
     */
    private val retries = Executors.newSingleThreadScheduledExecutor { Thread(it, "MqttRetry").apply { isDaemon = true } }

    @Volatile
    private var stopped = false

    init {
        client.setCallback(object : MqttCallbackExtended {
            // Runs after the first connect and after each automatic reconnect, since the reconnect
            // flag is ignored.
            override fun connectComplete(reconnect: Boolean, serverURI: String?) = delegate.onConnected()

            override fun connectionLost(cause: Throwable?) =
                delegate.onDisconnected(MqttException(cause?.message ?: "Connection lost", cause))

            override fun messageArrived(topic: String, message: PahoMessage) =
                delegate.onNewMessage(MqttMessage(topic, message.payload))

            // Publish outcomes come through the listener passed in publish, so this callback has
            // nothing to do.
            override fun deliveryComplete(token: IMqttDeliveryToken?) = Unit
        })
    }

    override fun connect() {
        // Cleared so that a connect after disconnect can be retried again.
        stopped = false
        val options = MqttConnectOptions().apply {
            isAutomaticReconnect = true
            isCleanSession = true
            // Caps the wait between Paho's automatic reconnect attempts at 2,000 ms.
            maxReconnectDelay = MAX_RECONNECT_DELAY_MS
            val query = connection.queryParams.entries.joinToString("&") { "${it.key}=${it.value}" }
            // Query parameters ride on the user name. Example: user name u with params a=1 and b=2
            // gives u?a=1&b=2, and with no params the name is unchanged. A null user name or
            // password leaves that option unset.
            credentialsProvider.username?.let { userName = if (query.isEmpty()) it else "$it?$query" }
            credentialsProvider.password?.let { password = it.toCharArray() }
        }
        try {
            client.connect(options, null, listener(
                onFailure = { error -> connectFailed(error) },
            ))
        } catch (e: PahoException) {
            connectFailed(e)
        }
    }

    private fun connectFailed(error: Throwable?) {
        delegate.onDisconnected(MqttException(error?.message ?: "Connection failed", error))
        // Each failure reports onDisconnected and, unless stopped, schedules another connect 2,000
        // ms later. The task checks again when it runs and skips if stopped or already connected.
        if (!stopped) retries.schedule({ if (!stopped && !client.isConnected) connect() }, RETRY_DELAY_MS, TimeUnit.MILLISECONDS)
    }

    override fun disconnect() {
        // Set first so that a retry already scheduled finds it and does nothing.
        stopped = true
        val disconnected = { _: Throwable? -> delegate.onDisconnected(MqttException("Disconnected")) }
        try {
            // Success and failure end in the same event. The lambda ignores the error, so each
            // path reports "Disconnected" with no cause.
            client.disconnect(null, listener(onSuccess = { disconnected(null) }, onFailure = disconnected))
        } catch (e: PahoException) {
            disconnected(e)
        }
    }

    /**
     * Returns Paho's message id at once, and the result reaches the delegate later under the same
     * id. That result may come before the caller registers the message. Messages are never
     * retained. A synchronous Paho failure is thrown as PublishingException rather than reported.
     */
    override fun publish(message: MqttMessage, qos: QoS): Int = try {
        client.publish(message.topic, message.payload, qos.code.toInt(), false, null, listener(
            onSuccess = { delegate.onMessagePublished(it.messageId) },
            onFailure = { error, token -> delegate.onPublishError(token.messageId, PublishingException(error?.message, error)) },
        )).messageId
    } catch (e: PahoException) {
        throw PublishingException(e.message, e)
    }

    override fun subscribe(topic: String, qos: QoS) {
        val failed = { error: Throwable? ->
            delegate.onSubscribeError(topic, SubscriptionException(error?.message ?: "Subscription refused", error))
        }
        try {
            client.subscribe(topic, qos.code.toInt(), null, listener(
                onSuccess = { token -> if (token.grantedQos.any { it >= 0x80 }) failed(null) else delegate.onTopicSubscribed(topic) },
                onFailure = failed,
            ))
        } catch (e: PahoException) {
            failed(e)
        }
    }

    override fun cleanup() {
        stopped = true
        // Cancels a scheduled retry so it cannot reconnect the closed client.
        retries.shutdownNow()
        try {
            // close(true) forces the close. A failure is reported to the delegate as a disconnect.
            client.close(true)
        } catch (e: PahoException) {
            delegate.onDisconnected(MqttException(e.message, e))
        }
    }

    /**
     * This form hands the token to onFailure, which publish needs to read the failed message's id.
     */
    private fun listener(
        onSuccess: (IMqttToken) -> Unit = {},
        onFailure: (Throwable?, IMqttToken) -> Unit,
    ) = object : IMqttActionListener {
        override fun onSuccess(asyncActionToken: IMqttToken) = onSuccess(asyncActionToken)

        override fun onFailure(asyncActionToken: IMqttToken, exception: Throwable?) = onFailure(exception, asyncActionToken)
    }

    /**
     * Shorter form for callers that need only the error.
     */
    private fun listener(onSuccess: (IMqttToken) -> Unit = {}, onFailure: (Throwable?) -> Unit) =
        listener(onSuccess) { error, _ -> onFailure(error) }

    private companion object {
        const val MAX_RECONNECT_DELAY_MS = 2_000
        const val RETRY_DELAY_MS = 2_000L
    }
}

/**
 * Creates Paho clients.
 */
internal class PahoMqttClientFactory : PlatformMqttClientFactory {
    /**
     * Builds a new client on each call.
     */
    override fun createClient(
        connection: MqttConnection,
        credentialsProvider: CredentialsProvider,
        delegate: PlatformMqttClientDelegate,
    ): PlatformMqttClient = PahoMqttClient(connection, credentialsProvider, delegate)
}
