package eu.mirivo.chat.network.engine

import eu.mirivo.chat.network.data.MqttMessage
import eu.mirivo.chat.network.data.QoS
import kotlinx.coroutines.flow.Flow

/**
 * Platform-level MQTT client.
 * Represents the primary MQTT client interface for all supported platforms.
 * It provides a comprehensive set of methods to manage connection, subscribe
 * to topics, publish messages and handle communication status changes.
 */
internal interface MqttClient {

    /**
     * Attempts to connect to the MQTT service.
     *
     * @return The connection status ([ConnectionEvent])
     */
    fun connect(): Flow<ConnectionEvent>

    /**
     * Disconnects the client from the MQTT service.
     */
    suspend fun disconnect()

    /**
     * Publishes a message to the specified MQTT topic with the given Quality of Service (QoS).
     *
     * @param message The [MqttMessage] to be published.
     * @param qos The Quality of Service level to ensure message delivery reliability.
     */
    suspend fun publish(message: MqttMessage, qos: QoS): PublishingEvent

    /**
     * Subscribes to a specified MQTT topic with the given Quality of Service (QoS).
     *
     * @param topic The topic to subscribe to.
     * @param qos The Quality of Service level to be used for the subscription.
     * @return A [Flow] outputting the result of the subscription operation.
     */
    fun subscribe(topic: String, qos: QoS): Flow<SubscriptionEvent>
}
