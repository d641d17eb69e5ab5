/*
 * Wires the objects one chat client needs in a Koin module. A single push receiver serves the
 * whole application, while the other instances are scoped to a DefaultChatClient and live and end
 * with its scope. Each getWith call with a class name supplies that object's logger. The chat
 * manager factory builds a manager and a writer for each chat id on demand.
 */
package eu.mirivo.chat.di

import eu.mirivo.chat.client.ChatManagerFactory
import eu.mirivo.chat.client.ChatPushReceiver
import eu.mirivo.chat.client.ChatSubscriber
import eu.mirivo.chat.client.DefaultChatClient
import eu.mirivo.chat.client.DefaultChatManager
import eu.mirivo.chat.client.DefaultChatManagerFactory
import eu.mirivo.chat.client.DefaultChatPushReceiver
import eu.mirivo.chat.client.DefaultChatSubscriber
import eu.mirivo.chat.client.DefaultChatWriter
import eu.mirivo.chat.client.MessageRouter
import eu.mirivo.chat.network.data.ChatConfig
import eu.mirivo.chat.network.data.parser.MqttMessageParser
import eu.mirivo.chat.network.data.serializer.DefaultMqttChatMessageEncoder
import eu.mirivo.chat.network.data.serializer.MqttChatMessageEncoder
import eu.mirivo.chat.network.engine.DefaultMqttClient
import eu.mirivo.chat.network.engine.MqttClient
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * What one DefaultChatClient uses, scoped to that client; the push receiver is shared.
 */
internal val chatClientScopeModule = module {
    single { DefaultChatPushReceiver() } bind ChatPushReceiver::class

    scope<DefaultChatClient> {
        // SupervisorJob keeps one failing child coroutine from cancelling the others in the
        // client's scope.
        scoped<CoroutineScope> {
            CoroutineScope(SupervisorJob() + get<CoroutineDispatcher>(named(DispatcherType.DEFAULT)))
        }
        scoped<MqttClient> { DefaultMqttClient(get(), get(), getWith("MqttClient")) }
        scoped<ChatSubscriber> { DefaultChatSubscriber(get(), getWith("ChatSubscriber")) }
        // The parser is created here rather than resolved from Koin, so each client scope gets its
        // own.
        scoped<MessageRouter> {
            MessageRouter(MqttMessageParser(get(), getWith("MessageParser")), get(), getWith("MessageRouter"))
        }
        scoped<MqttChatMessageEncoder> { DefaultMqttChatMessageEncoder(get<ChatConfig>().clientContext) }
        // Each call of the factory creates a new manager and writer for the given chat id. Their
        // other dependencies are resolved through this scope when the factory runs, so scoped ones
        // such as the CoroutineScope are the client's single instances.
        scoped<ChatManagerFactory> {
            DefaultChatManagerFactory { chatId ->
                DefaultChatManager(
                    chatId = chatId,
                    writer = DefaultChatWriter(chatId, get(), get(), get(), get(), getWith("ChatWriter")),
                    chatStorage = get(),
                    observer = get(),
                    parentScope = get(),
                    notificationManager = get(),
                    logger = getWith("ChatManager"),
                )
            }
        }
    }
}
