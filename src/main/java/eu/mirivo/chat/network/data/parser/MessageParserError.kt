/*
 * Failure reasons from parsing: a bad payload (with a cause only when decoding threw), an unknown
 * chat event, or a non-chat broker event.
 */
package eu.mirivo.chat.network.data.parser

import kotlinx.serialization.SerializationException

sealed interface MessageParserError {
    data class InvalidMqttMessage(val cause: SerializationException? = null) : MessageParserError
    object UnknownChatEvent : MessageParserError
    object UnknownMqttEvent : MessageParserError
}
