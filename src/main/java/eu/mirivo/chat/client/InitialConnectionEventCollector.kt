/*
 * Forwards each MQTT connection event, in the order it arrives, to the client's connection-change
 * handler.
 */
package eu.mirivo.chat.client

import eu.mirivo.chat.network.engine.ConnectionEvent
import kotlinx.coroutines.flow.FlowCollector

internal class InitialConnectionEventCollector(
    private val client: DefaultChatClient,
) : FlowCollector<ConnectionEvent> {
    override suspend fun emit(value: ConnectionEvent) {
        client.handleMqttConnectionChange(value)
    }
}
