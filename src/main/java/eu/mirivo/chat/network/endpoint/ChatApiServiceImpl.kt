/*
 * Fetches chats and history over HTTP and maps them to domain models, using paths from the
 * resolver for the user's type.
 */
package eu.mirivo.chat.network.endpoint

import eu.mirivo.chat.data.Chat
import eu.mirivo.chat.data.ChatHistory
import eu.mirivo.chat.data.ChatStatus
import eu.mirivo.chat.data.mapper.toDomainModel
import eu.mirivo.chat.data.util.MessageDirectionDetector
import eu.mirivo.chat.network.data.ActiveChatListNet
import eu.mirivo.chat.network.data.ChatHistoryNet
import eu.mirivo.chat.network.data.ServiceMessageEvent
import eu.mirivo.chat.network.data.UnknownMessageEvent
import eu.mirivo.chat.network.data.UserMessageEvent
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get

internal class ChatApiServiceImpl(
    private val messageDirectionDetector: MessageDirectionDetector,
    private val client: HttpClient,
    private val pathResolver: ChatApiPathResolver,
) : ChatApiService {

    /**
     * Every listed chat is ACTIVE, and a missing chats list yields an empty list instead of
     * failing.
     */
    override suspend fun getActiveChats(): List<Chat> =
        client.get(pathResolver.activeChats()).body<ActiveChatListNet>().chats.orEmpty()
            .map { it.chatDetails.toDomainModel(ChatStatus.ACTIVE) }

    override suspend fun getChatHistory(chatId: String): ChatHistory {
        val history = client.get(pathResolver.chatHistory(chatId)).body<ChatHistoryNet>()
        // The details carry no status, so it is derived from whether the server sent an end event.
        val status = if (history.endChatEvent == null) ChatStatus.ACTIVE else ChatStatus.FINISHED
        // User events without text map to null and unknown events give null, so mapNotNull drops
        // both. For example, three events that include one text-less user message give two
        // messages.
        val messages = history.messages.mapNotNull { event ->
            when (event) {
                is UserMessageEvent -> event.toDomainModel(chatId, messageDirectionDetector)
                is ServiceMessageEvent -> event.toDomainModel(chatId)
                is UnknownMessageEvent -> null
            }
        }
        return ChatHistory(chat = history.chatDetails.toDomainModel(status), messages = messages)
    }
}
