package eu.mirivo.chat.network.data

import eu.mirivo.chat.data.connection.ChatUser

/**
 * The user the client acts for and the MQTT topics of that user's chats.
 */
data class ChatConfig(
    val authenticatedUser: ChatUser,
    val incomingTopic: String,
    val outgoingTopic: String,
    val clientContext: ClientContext,
)
