/*
 * Handles one incoming message box at a time. It looks up the chat's manager, then picks a branch
 * by event kind: lifecycle events go to the client together with that manager, while service, text
 * and quick-reply events update the manager directly.
 */
package eu.mirivo.chat.client

import eu.mirivo.chat.data.message.MessageEvent
import kotlinx.coroutines.flow.FlowCollector

internal class IncomingMessageCollector(
    private val client: DefaultChatClient,
) : FlowCollector<MessageBox> {
    /**
     * Updates the corresponding `ChatManager` with the received `message`.
     */
    override suspend fun emit(box: MessageBox) {
        val manager = client.getInternalChatManager(box.chatId)

        // Exhaustive over the four MessageEvent kinds; a new kind needs a branch here.
        when (box.event) {
            is MessageEvent.LifeCycle -> {
                // The manager is cast to ChatLifeCycleManager. If it is any other type, the cast
                // throws ClassCastException and the event is not handled.
                client.handleChatLifeCycleEvent(
                    box.chatId,
                    box.event,
                    manager as ChatLifeCycleManager,
                )
            }

            is MessageEvent.Message.Service -> {
                manager.updateServiceMessage(box.event.serviceMessage)
            }

            is MessageEvent.Message.TextMessage -> {
                manager.updateUserMessage(box.event.textMessage)
            }

            is MessageEvent.QuickReply -> {
                manager.updateQuickReplySuggestions(box.event.suggestions)
            }
        }
    }
}
