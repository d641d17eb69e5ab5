/*
 * Turns show and dismiss calls into events on two shared flows that observers of
 * ChatNotificationManager collect. Each call emits without suspending into a buffered flow, and
 * the factory function hides the implementation behind the internal interface.
 */
package eu.mirivo.chat.client

import eu.mirivo.chat.async.ObservableFlow
import eu.mirivo.chat.data.ChatPushMessage
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * The ChatNotificationManager with the calls that feed its flows.
 */
internal interface InternalNotificationManager : ChatNotificationManager {

    fun show(message: ChatPushMessage)

    fun dismiss(chatId: String)
}

internal fun ChatNotificationManager(): InternalNotificationManager = DefaultNotificationManager()

private class DefaultNotificationManager : InternalNotificationManager {

    // tryEmit never suspends. With no collector the event is dropped. With collectors, each can
    // hold up to BUFFER pending events; after that tryEmit fails and, since its result is ignored,
    // the event is lost.
    private val shown = MutableSharedFlow<ChatPushMessage>(extraBufferCapacity = BUFFER)
    private val dismissed = MutableSharedFlow<String>(extraBufferCapacity = BUFFER)

    override val showNotificationFlow: ObservableFlow<ChatPushMessage> = ObservableFlow(shown.asSharedFlow())

    override val dismissNotificationFlow: ObservableFlow<String> = ObservableFlow(dismissed.asSharedFlow())

    override fun show(message: ChatPushMessage) {
        shown.tryEmit(message)
    }

    override fun dismiss(chatId: String) {
        dismissed.tryEmit(chatId)
    }

    private companion object {
        const val BUFFER = 64
    }
}
