package eu.mirivo.chat.client

/**
 * Asks the server for updates of one chat.
 */
interface ChatUpdateCoordinator {

    /**
     * Asks the server for quick reply suggestions; they arrive as an incoming event.
     */
    suspend fun requestQuickReplySuggestions()
}
