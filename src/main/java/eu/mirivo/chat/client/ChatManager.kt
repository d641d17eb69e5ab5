package eu.mirivo.chat.client

/**
 * Per-chat entry point combining the observable state of ChatObserver with user actions.
 */
interface ChatManager : ChatObserver {

  /**
   * @param id id of suggested quick replies
   */
  fun sendQuickReply(id: String)

  /**
   * @param messageIds list of ids of messages to be marked as read
   */
  fun markMessagesAsRead(messageIds: List<String>)

  /**
   * @param text new message content from user
   */
  fun sendMessage(text: String)
}
