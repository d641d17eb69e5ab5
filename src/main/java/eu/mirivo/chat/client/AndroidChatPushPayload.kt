/*
 * Exposes a string map's "domain" and "chat" entries as a push payload, where a missing key gives
 * null.
 */
package eu.mirivo.chat.client

class AndroidChatPushPayload(private val payload: Map<String, String>) : ChatPushPayload {
    override val domain: String?
        get() = payload["domain"]

    override val body: String?
        get() = payload["chat"]
}
