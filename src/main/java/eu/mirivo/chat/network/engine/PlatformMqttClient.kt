package eu.mirivo.chat.network.engine

import eu.mirivo.chat.network.data.MqttMessage
import eu.mirivo.chat.network.data.QoS

/**
 * Platform-level MQTT client interface.
 * Needs to be implementable by supported MQTT platforms.
 */
internal interface PlatformMqttClient {

    /**
     * Connects the client to the MQTT broker.
     *
     * Triggers the client to establish a connection to the broker using the settings it was created with.
     * Any connection status changes will be reported through the [PlatformMqttClientDelegate].
     */
    fun connect()

    /**
     * Disconnects the client from the MQTT broker.
     *
     * Terminates the connection to the broker. The action does not guarantee
     * that the disconnection was successful; any changes to the connection status
     * will be reported through the [PlatformMqttClientDelegate].
     */
    fun disconnect()

    /**
     * Publishes a message to the specified topic with the given Quality of Service (QoS) level.
     *
     * @param message The [MqttMessage] to publish.
     * @param qos The [QoS] (Quality of Service) level for message delivery.
     * Any success or failure will be reported through the [PlatformMqttClientDelegate].
     *
     * @return The message ID.
     */
    fun publish(message: MqttMessage, qos: QoS): Int

    /**
     * Subscribes to a topic with the given Quality of Service (QoS) level.
     *
     * @param topic The topic to subscribe.
     * @param qos The QoS level for the subscription.
     *
     * Any success or failure will be reported through the [PlatformMqttClientDelegate].
     */
    fun subscribe(topic: String, qos: QoS)

    /**
     * Cleans up the resources associated with the MQTT client.
     * This method should be called when the client is no longer needed to ensure
     * that resources are properly released.
     */
    fun cleanup()
}
