package eu.mirivo.chat.network.data

/**
 * The broker to connect to, the client id to connect with, and the query parameters that go
 * with the user name.
 */
data class MqttConnection(
    val brokerUrl: String,
    val clientId: String,
    val queryParams: Map<String, String>,
)
