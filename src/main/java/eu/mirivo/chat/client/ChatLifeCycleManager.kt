package eu.mirivo.chat.client

import eu.mirivo.chat.data.message.MessageEvent

/**
 * Reports chat open, close and read events to the server.
 */
interface ChatLifeCycleManager {

  /**
   * Informs that user opened chat window
   */
  suspend fun startChat(event: MessageEvent.LifeCycle.Start)

  /**
   * Informs that user got logged out, killed the application, etc
   */
  suspend fun endChat(event: MessageEvent.LifeCycle.Finish)

  /**
   * Inform server that messages are read
   *
   * @param messageIds - list of ids of read messages
   */
  suspend fun updateMessagesStateAsRead(messageIds: List<String>)
}
