/*
 * Derives all MQTT settings for one user once, at construction, from the connection settings.
 */
package eu.mirivo.chat.network.engine

import eu.mirivo.chat.data.connection.ChatConnectionSettings
import eu.mirivo.chat.network.CredentialsProvider
import eu.mirivo.chat.network.data.ChatConfig
import eu.mirivo.chat.network.data.ClientContext
import eu.mirivo.chat.network.data.MqttConnection
import eu.mirivo.chat.network.endpoint.MqttQueryParamsProvider
import eu.mirivo.chat.util.UUID

/**
 * MQTT settings of one user: the broker from the connection settings, a fresh client id, and the
 * user's incoming and outgoing chat topics.
 */
internal class BoltMqttSettings(
    chatConnectionSettings: ChatConnectionSettings,
    queryParamsProvider: MqttQueryParamsProvider,
) : MqttSettings {

    private val user = chatConnectionSettings.user

    /**
     * The random suffix gives each instance its own client id, so two clients of the same user do
     * not push each other off the broker; MQTT brokers disconnect a client when another connects
     * with the same id.
     */
    override val mqttConnection: MqttConnection = MqttConnection(
        brokerUrl = chatConnectionSettings.brokerUrl,
        clientId = "${user.id}-${UUID.randomUUID()}",
        queryParams = queryParamsProvider.get(),
    )

    override val credentialsProvider: CredentialsProvider = chatConnectionSettings.credentialsProvider

    /**
     * Topics are built from the user id; for example, user 42 reads chat/42/inbox and writes
     * chat/42/outbox.
     */
    override val chatConfig: ChatConfig = ChatConfig(
        authenticatedUser = user,
        incomingTopic = "chat/${user.id}/inbox",
        outgoingTopic = "chat/${user.id}/outbox",
        clientContext = ClientContext(
            userId = user.id,
            userType = chatConnectionSettings.userType.value,
            platform = "android",
        ),
    )
}
