/*
 * Declares lookup of an InternalChatManager by chat id, with freeze and clear.
 */
package eu.mirivo.chat.client

interface ChatManagerFactory {

  fun get(chatId: String): InternalChatManager

  fun freeze(chatId: String)

  fun clear()
}
