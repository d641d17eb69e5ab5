package eu.mirivo.chat.network.engine

import eu.mirivo.chat.network.data.MqttMessage
import eu.mirivo.chat.network.exception.PublishingException

/**
 * Represents the status of a publishing operation for a specific message based on its identifier.
 * This is designed for methods that do not provide a callback for success or error.
 *
 * The status can be one of:
 * - [Success]: The message was successfully published.
 * - [Failure]: The message failed to publish due to an error.
 * - [Timeout]: The message publishing timed out.
 */
internal sealed class PublishingEvent {

    /**
     * Indicates that the message passed to [PlatformMqttClient.publish] was successfully published.
     * @property message The [MqttMessage] that was published.
     */
    data class Success(val message: MqttMessage) : PublishingEvent()

    /**
     * Represents the failure of message publishing.
     * @property message The [MqttMessage] that failed to publish.
     * @property error The [PublishingException] that occurred during the publishing attempt.
     */
    data class Failure(
        val message: MqttMessage,
        val error: PublishingException
    ) : PublishingEvent()

    /**
     * Indicates that the message publishing operation timed out.
     * @property message The [MqttMessage] that timed out before it could be successfully published.
     */
    data class Timeout(val message: MqttMessage) : PublishingEvent()
}
