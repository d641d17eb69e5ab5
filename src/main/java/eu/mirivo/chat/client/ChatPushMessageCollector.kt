/*
 * Routes each push message to the chat manager looked up by the chat's id. The chat details are
 * refreshed first, and then the carried message is applied as either a user message or a service
 * message.
 */
package eu.mirivo.chat.client

import eu.mirivo.chat.data.ChatPushMessage
import eu.mirivo.chat.data.message.ServiceMessage
import eu.mirivo.chat.data.message.UserMessage
import kotlinx.coroutines.flow.FlowCollector

internal class ChatPushMessageCollector(
    private val client: DefaultChatClient,
) : FlowCollector<ChatPushMessage> {
    override suspend fun emit(value: ChatPushMessage) {
        val (chat, msg) = value
        val manager = client.getInternalChatManager(chat.id)

        manager.updateChatDetails(chat)

        when (msg) {
            is UserMessage -> manager.updateUserMessage(msg)
            is ServiceMessage -> manager.updateServiceMessage(msg)
        }
    }
}
