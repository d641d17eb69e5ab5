package eu.mirivo.chat.data

/**
 * Connection state of the chat client; only CONNECTED means the user's chat topic is subscribed.
 */
enum class ClientStatus {
    CONNECTING,
    CONNECTED,
    RECONNECTING,
    DISCONNECTED,
    FAILED,
}
