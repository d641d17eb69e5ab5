package eu.mirivo.chat.network.endpoint

import eu.mirivo.chat.data.connection.UserType

/**
 * The API's paths, relative to its base URL, for the given user type.
 */
internal class ChatApiPathResolver(private val userType: UserType) {

    fun activeChats(): String = "api/${userType.value}/chats/active"

    /**
     * chatId goes into the path as given, e.g. api/agent/chats/42/history.
     */
    fun chatHistory(chatId: String): String = "api/${userType.value}/chats/$chatId/history"
}
