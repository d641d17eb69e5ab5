/*
 * Contract for messages from a user, where incoming is always derived as not outgoing.
 */
package eu.mirivo.chat.data.message

interface UserMessage : ChatMessage {

    val isOutgoing: Boolean

    val isIncoming: Boolean get() = !isOutgoing

    val sender: MessageSender
}
