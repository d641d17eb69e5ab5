package eu.mirivo.chat.network.engine

import eu.mirivo.chat.network.data.MqttMessage
import eu.mirivo.chat.network.exception.SubscriptionException

/**
 * Represents the result of a subscription attempt for a specific topic.
 * The status can be one of:
 * - [Success]: The subscription was successfully established.
 * - [Failure]: The subscription failed due to an error.
 * - [NewMessage]: A new message has been received on the subscribed topic.
 */
internal sealed class SubscriptionEvent {

    /**
     * Every event carries its topic, so collectors of a shared stream can filter for the
     * subscription they started.
     */
    abstract val topic: String

    /**
     * Indicates that the client has successfully subscribed to the specified [topic].
     */
    data class Success(override val topic: String) : SubscriptionEvent()

    /**
     * Represents the failure of a subscription attempt.
     */
    data class Failure(
        override val topic: String,
        val error: SubscriptionException
    ) : SubscriptionEvent()

    /**
     * Represents a new message received on the subscribed [topic].
     */
    data class NewMessage(val message: MqttMessage) : SubscriptionEvent() {
        /**
         * Computed from the message rather than stored, so the topic always matches the one the
         * message arrived on.
         */
        override val topic: String
            get() = message.topic
    }
}
