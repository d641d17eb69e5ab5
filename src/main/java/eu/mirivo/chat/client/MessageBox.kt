package eu.mirivo.chat.client

import eu.mirivo.chat.data.message.MessageEvent
import kotlinx.datetime.LocalDateTime

/**
 * A parsed incoming event with the chat it belongs to and when it happened.
 */
data class MessageBox(
    val chatId: String,
    val event: MessageEvent,
    val datetime: LocalDateTime,
)
