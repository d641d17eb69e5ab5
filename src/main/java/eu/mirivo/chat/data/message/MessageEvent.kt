/*
 * Classifies an incoming event as a lifecycle change, a message or a set of quick reply
 * suggestions, so that a receiver can handle each kind in an exhaustive when.
 */
package eu.mirivo.chat.data.message

import eu.mirivo.chat.data.Chat
import eu.mirivo.chat.data.QuickReplySuggestion
import kotlinx.datetime.LocalDateTime

/**
 * What one incoming chat event means to the client.
 */
sealed class MessageEvent {

    sealed class LifeCycle : MessageEvent() {
        data class Start(val chat: Chat) : LifeCycle()

        data class Finish(val date: LocalDateTime) : LifeCycle()

        /**
         * Lists every message id that the sender reports as seen in one event.
         */
        data class MessageSeen(val seenMessagesIds: List<String>, val senderId: String) : LifeCycle()
    }

    sealed class Message : MessageEvent() {
        data class Service(val serviceMessage: ServiceMessage) : Message()

        data class TextMessage(val textMessage: UserTextMessage) : Message()
    }

    data class QuickReply(val suggestions: List<QuickReplySuggestion>) : MessageEvent()
}
