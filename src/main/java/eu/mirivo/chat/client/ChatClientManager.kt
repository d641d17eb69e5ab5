package eu.mirivo.chat.client

import co.touchlab.kermit.Logger
import eu.mirivo.chat.data.ChatPushMessage
import eu.mirivo.chat.data.message.ServiceMessage
import eu.mirivo.chat.data.message.UserMessage
import eu.mirivo.chat.di.ChatKitComponent
import org.koin.core.component.get

/**
 * Hands out the app's ChatClient and takes the pushes the app receives.
 */
interface ChatClientManager {

    /**
     * The client, created and connected on first use.
     */
    val chatClient: ChatClient

    /**
     * Hands a push parsed by ChatPushParser to the SDK: it is offered for a notification and
     * applied to the client's chat.
     */
    fun handlePushMessage(message: ChatPushMessage)

    /**
     * Disconnects the client and clears what it kept; the next chatClient is a new one.
     */
    fun dispose()
}

internal interface InternalChatClientManager : ChatClientManager

internal class DefaultChatClientManager(
    private val chatClientDisposer: ChatClientDisposer,
    private val logger: Logger,
) : InternalChatClientManager, ChatKitComponent {

    private var client: InternalChatClient? = null

    override val chatClient: ChatClient
        /**
         * Synchronized so that concurrent first calls share one client. It is fetched from Koin
         * once and kept until dispose().
         */
        @Synchronized get() = client ?: get<InternalChatClient>().also { client = it }

    override fun handlePushMessage(message: ChatPushMessage) {
        // Only incoming user messages and service messages that are not silent get a notification.
        val shown = when (val chatMessage = message.message) {
            is UserMessage -> chatMessage.isIncoming
            is ServiceMessage -> !chatMessage.isSilent
            else -> false
        }
        if (shown) get<InternalNotificationManager>().show(message)
        // Every push reaches the receiver, whether or not a notification was shown.
        get<DefaultChatPushReceiver>().receive(message)
    }

    @Synchronized
    override fun dispose() {
        logger.i { "Disposing the chat client" }
        // Dropping the reference makes the next chatClient call ask Koin again.
        client?.dispose()
        client = null
        // The returned Job is not waited on, so clearing may still run after dispose() returns.
        chatClientDisposer.dispose()
    }
}
