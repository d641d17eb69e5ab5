/*
 * A dated chat message with a delivery status; withStatus copies the two known kinds and returns
 * any other kind unchanged.
 */
package eu.mirivo.chat.data.message

import kotlinx.datetime.LocalDateTime

interface ChatMessage : IdentifiableChatMessage {
    val date: LocalDateTime
    val status: MessageStatus
}

/**
 * The same message with another status.
 */
internal fun ChatMessage.withStatus(status: MessageStatus): ChatMessage = when (this) {
    is UserTextMessage -> copy(status = status)
    is ServiceTextMessage -> copy(status = status)
    else -> this
}
