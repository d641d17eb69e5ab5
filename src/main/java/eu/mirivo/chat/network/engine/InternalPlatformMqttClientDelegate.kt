/*
 * Adds shared flows of connection, subscription and publish events, and suspend methods keyed by
 * publishing id, to the platform callback delegate.
 */
package eu.mirivo.chat.network.engine

import eu.mirivo.chat.network.data.MqttMessage
import kotlinx.coroutines.flow.SharedFlow

internal interface InternalPlatformMqttClientDelegate : PlatformMqttClientDelegate {

    val connectionFlow: SharedFlow<ConnectionEvent>
    
    val subscribeFlow: SharedFlow<SubscriptionEvent>

    /**
     * Each event carries its publishing id, so concurrent publishers can pick out their own
     * result.
     */
    val publishFlow: SharedFlow<IdentifiablePublishingEvent>

    suspend fun addPublishingMessage(publishingId: Int, message: MqttMessage)

    suspend fun cleanPublishingMessages()
}
