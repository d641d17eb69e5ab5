/*
 * Builds the chat library's dependency graph. initKoin creates a standalone KoinApplication from
 * the app module, the platform module and coreModule, with Koin's own logging turned off.
 * coreModule includes the HTTP, dispatcher, storage and client-scope modules, then wires the
 * notification manager, client manager, client factory, MQTT settings and app-state observer.
 * Loggers are resolved through getWith, which passes a tag string as the injection parameter.
 */
package eu.mirivo.chat.di

import co.touchlab.kermit.Logger
import eu.mirivo.chat.client.ChatClientDisposer
import eu.mirivo.chat.client.ChatClientManager
import eu.mirivo.chat.client.ChatNotificationManager
import eu.mirivo.chat.client.ChatPushParser
import eu.mirivo.chat.client.DefaultChatClient
import eu.mirivo.chat.client.DefaultChatClientManager
import eu.mirivo.chat.client.InternalChatClient
import eu.mirivo.chat.client.InternalChatClientManager
import eu.mirivo.chat.client.InternalNotificationManager
import eu.mirivo.chat.data.util.MessageDirectionDetector
import eu.mirivo.chat.logger.KoinLogger
import eu.mirivo.chat.network.data.ChatConfig
import eu.mirivo.chat.network.engine.MqttSettings
import eu.mirivo.chat.storage.ActiveChatIdStorage
import eu.mirivo.chat.storage.PendingRawMessageStorage
import eu.mirivo.chat.util.AppStateObserver
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import org.koin.core.KoinApplication
import org.koin.core.logger.Level
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.bind
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import org.koin.core.parameter.parametersOf

private val coreModule = module {
    includes(
        httpModule,
        dispatcherModule,
        storageModule,
        chatClientScopeModule
    )

    // Registered once and bound to both types, so InternalNotificationManager and
    // ChatNotificationManager resolve to the same instance.
    single<InternalNotificationManager> { ChatNotificationManager() } bind ChatNotificationManager::class
    single<InternalChatClientManager> {
        val dispatcher = get<CoroutineDispatcher>(named(DispatcherType.MQTT))
        // The disposer runs on the MQTT dispatcher under its own SupervisorJob, so one failing
        // child coroutine does not cancel its siblings.
        val disposer = ChatClientDisposer(
            pendingRawMessageStorage = get<PendingRawMessageStorage>(),
            activeChatIdStorage = get<ActiveChatIdStorage>(),
            context = SupervisorJob() + dispatcher,
        )

        DefaultChatClientManager(
            chatClientDisposer = disposer,
            logger = getWith<Logger>("ChatClientManager")
        )
    } bind ChatClientManager::class
    // A factory, so each resolution builds a new DefaultChatClient and calls initialize() on it
    // before returning it.
    factory<InternalChatClient> {
        DefaultChatClient(logger = getWith<Logger>("ChatClient"))
            .apply { initialize() }
    }

    single<MqttSettings> { MqttSettings(get()) }
    // Read from the MqttSettings singleton on first request and then kept as a singleton itself.
    single<ChatConfig> { get<MqttSettings>().chatConfig }
    factory<MessageDirectionDetector> { MessageDirectionDetector(get()) }
    factory<ChatPushParser> { ChatPushParser(logger = getWith<Logger>("ChatPushParser")) }

    // Core
    single<AppStateObserver> {
        val dispatcher = get<CoroutineDispatcher>(named(DispatcherType.MAIN))
        // The observer gets its own scope on the main dispatcher, and a SupervisorJob keeps one
        // failed child from cancelling the scope.
        AppStateObserver(
            scope = CoroutineScope(SupervisorJob() + dispatcher),
            logger = getWith<Logger>("AppStateObserver"),
        )
    }
}

fun initKoin(
    appModule: Module,
): KoinApplication {
    return koinApplication {
        logger(KoinLogger(level = Level.NONE))
        modules(
            appModule,
            platformModule,
            coreModule,
        )
    }
}

/**
 * Resolves an instance of [T], passing [params] as its injection parameters.
 */
internal inline fun <reified T : Any> Scope.getWith(vararg params: Any?) = get<T>(parameters = { parametersOf(*params) })
