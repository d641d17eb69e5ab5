package eu.mirivo.chat.network.engine

import eu.mirivo.chat.network.data.MqttMessage
import eu.mirivo.chat.network.exception.MqttException
import eu.mirivo.chat.network.exception.PublishingException
import eu.mirivo.chat.network.exception.SubscriptionException

/**
 * Delegate interface for receiving callbacks from the [PlatformMqttClient].
 */
internal interface PlatformMqttClientDelegate {

    /**
     * Called when the client has successfully connected to the broker.
     */
    fun onConnected()

    /**
     * Called when the client has disconnected from the broker.
     *
     * @param error The reason for the disconnection.
     */
    fun onDisconnected(error: MqttException)

    /**
     * Called when the client has successfully subscribed to the specified topic.
     *
     * @param topic The subscribed topic.
     */
    fun onTopicSubscribed(topic: String)

    /**
     * Called when a new message has been received on a subscribed topic.
     *
     * @param message The [MqttMessage] received.
     */
    fun onNewMessage(message: MqttMessage)

    /**
     * Called when the client fails to subscribe to the specified topic.
     *
     * @param topic The topic for which subscription failed.
     * @param error The [SubscriptionException] indicating the reason for the failure.
     */
    fun onSubscribeError(topic: String, error: SubscriptionException)

    /**
     * Called when a message has been successfully published to the broker.
     * Used for methods that do not provide a callback for success.
     *
     * @param messageId The ID of the published message.
     */
    fun onMessagePublished(messageId: Int)

    /**
     * Called when the client fails to publish a message.
     * Used for methods that do not provide a callback for error. E.g. timeouts.
     *
     * @param messageId The ID of the message that failed to publish.
     * @param error The [PublishingException] indicating the reason for the failure.
     */
    fun onPublishError(messageId: Int, error: PublishingException)
}
