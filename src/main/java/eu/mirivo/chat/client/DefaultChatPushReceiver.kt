package eu.mirivo.chat.client

import eu.mirivo.chat.data.ChatPushMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * The pushes that the app hands to ChatClientManager, for the client to apply.
 */
internal class DefaultChatPushReceiver : ChatPushReceiver {

    private val pushes = MutableSharedFlow<ChatPushMessage>(extraBufferCapacity = 64)

    override val receivedPushMessages: Flow<ChatPushMessage> = pushes.asSharedFlow()

    fun receive(message: ChatPushMessage) {
        pushes.tryEmit(message)
    }
}
