/*
 * Resets the initial-connection flag, then hands every MQTT connection event to the client.
 */
package eu.mirivo.chat.client

internal suspend fun DefaultChatClient.connectToMqtt() {
    isInitialConnectionEstablished.value = false
    mqttClient.connect().collect(InitialConnectionEventCollector(this))
}
