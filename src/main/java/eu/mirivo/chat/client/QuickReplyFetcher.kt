package eu.mirivo.chat.client

import eu.mirivo.chat.data.Chat
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that asks each emitted chat's manager to fetch quick reply suggestions.
 */
internal class QuickReplyFetcher(
    private val client: DefaultChatClient,
) : FlowCollector<Chat> {

    override suspend fun emit(value: Chat) {
        // The manager is looked up by chat id on every emit, so duplicate chats trigger duplicate
        // fetches.
        val chatManager = client.getInternalChatManager(value.id)
        // Fetches run one after another in the emitting coroutine; a failure here ends the
        // collection.
        chatManager.fetchQuickReplySuggestions()
    }
}
