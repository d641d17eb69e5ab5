package eu.mirivo.chat.data.connection

import eu.mirivo.chat.network.CredentialsProvider

/**
 * Where and as whom the SDK connects: the MQTT broker URI (e.g. tcp://127.0.0.1:1883), the chat
 * API's base URL, the authenticated user and the credentials for the broker.
 */
data class ChatConnectionSettings(
    val brokerUrl: String,
    val apiBaseUrl: String,
    val user: ChatUser,
    val userType: UserType,
    val credentialsProvider: CredentialsProvider,
)
