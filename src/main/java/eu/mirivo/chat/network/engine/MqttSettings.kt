package eu.mirivo.chat.network.engine

import eu.mirivo.chat.network.CredentialsProvider
import eu.mirivo.chat.network.data.ChatConfig
import eu.mirivo.chat.network.data.MqttConnection

/**
 * Settings for connecting to an MQTT broker.
 * Implement this interface to provide settings for the [MqttClient].
 * Factory can be found in [MqttSettings] for general multiplatform purposes.
 */
interface MqttSettings {

    /**
     * The MQTT broker settings used to establish a connection.
     */
    val mqttConnection: MqttConnection

    /**
     * The provider responsible for supplying authentication credentials for the MQTT broker.
     */
    val credentialsProvider: CredentialsProvider

    /**
     * The configuration settings for chat connection.
     */
    val chatConfig: ChatConfig
}
