package eu.mirivo.chat.client

import eu.mirivo.chat.data.ChatPushMessage
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * The pushes that the app hands to ChatClientManager, for the client to apply. They wait in the
 * channel until the client collects them, so a push handed in before then is not lost.
 */
internal class DefaultChatPushReceiver : ChatPushReceiver {

    /**
     * With unlimited capacity trySend never fails for lack of room. receiveAsFlow hands each push
     * to one collector only.
     */
    private val pushes = Channel<ChatPushMessage>(Channel.UNLIMITED)

    override val receivedPushMessages: Flow<ChatPushMessage> = pushes.receiveAsFlow()

    fun receive(message: ChatPushMessage) {
        // The result is ignored; a closed channel would drop the push.
        pushes.trySend(message)
    }
}
