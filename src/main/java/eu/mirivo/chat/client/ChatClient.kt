/*
 * Declares a chat client that gives its status and total unread count both as current values and
 * as observable flows, lists its chats, and hands out a ChatManager per chat id.
 */
package eu.mirivo.chat.client

import eu.mirivo.chat.async.ObservableStateFlow
import eu.mirivo.chat.async.ObservableStateFlowOfLists
import eu.mirivo.chat.data.Chat
import eu.mirivo.chat.data.ClientStatus

interface ChatClient {

  val status: ClientStatus

  fun observeStatus(): ObservableStateFlow<ClientStatus>

  val allUnreadMessagesCount: Int

  fun observeAllUnreadMessagesCount(): ObservableStateFlow<Int>

  fun observeChatsList(): ObservableStateFlowOfLists<Chat>

  fun getChatManager(chatId: String): ChatManager
}
