package eu.mirivo.chat.data.util

import eu.mirivo.chat.data.message.MessageSender
import eu.mirivo.chat.network.data.ChatConfig
import eu.mirivo.chat.network.data.MessageEventBase
import eu.mirivo.chat.network.data.UserMessageEvent

/**
 * Determine the direction of the Message based on its sender and the authenticated user.
 *
 */
internal class MessageDirectionDetectorImpl(chatConfig: ChatConfig) : MessageDirectionDetector {

    /**
     * Gets the authenticated user from the chat configuration and transforms it into a [MessageSender]
     *
     */
    private val authenticatedUser = chatConfig.authenticatedUser.toMessageSender()

    /**
     * Checks if a given [message] is an outgoing message.
     *
     * This function determines whether
     * the message is from the authenticated user, making it an outgoing message.
     *
     */
    override fun isOutgoing(message: MessageEventBase): Boolean {
        // Only user messages can be outgoing; a null sender id never matches a non-null
        // authenticated user id. The id is read once at construction, so a later config change is
        // not seen.
        return message is UserMessageEvent && message.sender?.id == authenticatedUser.id
    }
}
