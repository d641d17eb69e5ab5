package eu.mirivo.chat.network.engine

/**
 * A data class that associates a publishing event with a unique identifier.
 * This class is used internally to track the status of a publishing operation and ensure that
 * the correct event is associated with the corresponding message,
 * especially when handling multiple publishing requests concurrently.
 *
 * @property publishingId The unique identifier for the event, used as the message ID in MQTT.
 * @property event The [PublishingEvent] status of the publishing operation, indicating success or failure.
 */
internal data class IdentifiablePublishingEvent(
    val publishingId: Int,
    val event: PublishingEvent
)
