package eu.mirivo.chat.client

/**
 * A push as the app received it: its domain and its body.
 */
interface ChatPushPayload {
    /**
     * Either may be null. DefaultChatPushParser accepts a push only with domain "chat" and a
     * non-null body.
     */
    val domain: String?
    val body: String?
}
