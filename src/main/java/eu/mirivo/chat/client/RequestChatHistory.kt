/*
 * Fetches a chat's history, then removes the chat id from chatHistoryRequests under its mutex,
 * whether the fetch succeeds or fails. A failure, including cancellation caught by runCatching, is
 * rethrown after the removal.
 */
package eu.mirivo.chat.client

import kotlinx.coroutines.sync.withLock

internal suspend fun DefaultChatClient.requestChatHistory(chatId: String) {
    runCatching {
        fetchChatHistory(chatId)
    }.fold(
        onSuccess = {
            chatHistoryRequestsMutex.withLock {
                chatHistoryRequests.remove(chatId)
            }
        },
        onFailure = {
            chatHistoryRequestsMutex.withLock {
                chatHistoryRequests.remove(chatId)
            }

            throw it
        },
    )
}
