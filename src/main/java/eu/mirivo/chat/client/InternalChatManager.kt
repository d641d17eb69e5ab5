/*
 * Declares the update calls the client makes on a ChatManager when chat details, messages or quick
 * reply suggestions arrive.
 */
package eu.mirivo.chat.client

import eu.mirivo.chat.data.Chat
import eu.mirivo.chat.data.QuickReplySuggestion
import eu.mirivo.chat.data.message.ServiceMessage
import eu.mirivo.chat.data.message.UserMessage

/**
 * A ChatManager with the updates that the client applies to it.
 */
interface InternalChatManager : ChatManager {

    suspend fun updateChatDetails(chat: Chat)

    suspend fun updateUserMessage(message: UserMessage)

    suspend fun updateServiceMessage(message: ServiceMessage)

    suspend fun updateQuickReplySuggestions(suggestions: List<QuickReplySuggestion>)

    /**
     * Takes no data, unlike the update calls, so the suggestions it gets are not handed in by the
     * caller.
     */
    suspend fun fetchQuickReplySuggestions()
}
