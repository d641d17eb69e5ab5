package eu.mirivo.chat.network.engine

import eu.mirivo.chat.network.CredentialsProvider
import eu.mirivo.chat.network.data.MqttConnection

/**
 * Factory interface for creating instances of [PlatformMqttClient].
 *
 * This interface abstracts the instantiation of different MQTT clients for multiplatform support.
 */
internal interface PlatformMqttClientFactory {

    /**
     * Creates an MQTT client instance.
     *
     * @param connection The connection settings for the MQTT client.
     * @param credentialsProvider The provider responsible for supplying user credentials.
     * @param delegate The callback delegate to handle events such as connection status and message delivery.
     * @return A configured [PlatformMqttClient] instance.
     */
    fun createClient(
        connection: MqttConnection,
        credentialsProvider: CredentialsProvider,
        delegate: PlatformMqttClientDelegate,
    ): PlatformMqttClient
}
