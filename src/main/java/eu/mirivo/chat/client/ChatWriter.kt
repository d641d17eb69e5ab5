package eu.mirivo.chat.client

/**
 * Suspending server-facing counterpart of ChatManager, also covering lifecycle and update
 * coordination.
 */
interface ChatWriter : ChatUpdateCoordinator, ChatLifeCycleManager {

  /**
   * Informs server that user has new message
   *
   * @param text - new user message data
   */
  suspend fun sendMessage(text: String)

  /**
   * Informs server that user has chosen some suggested quick reply
   *
   * @param id - chosen quick reply id
   */
  suspend fun sendQuickReply(id: String)

  /**
   * Inform server that messages are read
   *
   * @param messageIds - list of ids of read messages
   */
  suspend fun markMessagesAsRead(messageIds: List<String>)
}
