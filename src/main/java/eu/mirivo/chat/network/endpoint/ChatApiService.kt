/*
 * Suspending reads of the user's active chats and of one chat's full history.
 */
package eu.mirivo.chat.network.endpoint

import eu.mirivo.chat.data.Chat
import eu.mirivo.chat.data.ChatHistory

/**
 * The chat API over HTTP.
 */
interface ChatApiService {
    suspend fun getActiveChats(): List<Chat>

    suspend fun getChatHistory(chatId: String): ChatHistory
}
