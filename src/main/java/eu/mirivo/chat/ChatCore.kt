package eu.mirivo.chat

import co.touchlab.kermit.Logger
import co.touchlab.kermit.Severity
import co.touchlab.kermit.StaticConfig
import eu.mirivo.chat.client.ChatClientManager
import eu.mirivo.chat.client.ChatNotificationManager
import eu.mirivo.chat.client.ChatPushParser
import eu.mirivo.chat.data.connection.ChatConnectionSettings
import eu.mirivo.chat.di.initKoin
import eu.mirivo.chat.logger.ClientChatLogger
import eu.mirivo.chat.logger.ClientLogWriter
import eu.mirivo.chat.network.engine.PahoMqttClientFactory
import eu.mirivo.chat.network.engine.PlatformMqttClientFactory
import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.dsl.module

/**
 * The SDK's start: an app calls start() once with its connection settings and, optionally, a
 * logger that receives the SDK's log lines, then uses the entry points below.
 */
object ChatCore {

    /**
     * Volatile so that the koin getter on any thread sees the container set by start() or stop()
     * under the lock.
     */
    @Volatile
    private var application: KoinApplication? = null

    /**
     * Throws IllegalStateException before start() and after stop().
     */
    internal val koin: Koin
        get() = checkNotNull(application) { "ChatCore.start() has not been called" }.koin

    fun start(settings: ChatConnectionSettings, logger: ClientChatLogger? = null) {
        // Verbose lets every SDK log line through. Without a logger the writer list is empty.
        val config = StaticConfig(
            minSeverity = Severity.Verbose,
            logWriterList = listOfNotNull(logger?.let(::ClientLogWriter)),
        )
        val appModule = module {
            single { settings }
            single<PlatformMqttClientFactory> { PahoMqttClientFactory() }
            // A new Logger is built for each request, tagged with the parameter the caller passes.
            factory<Logger> { (tag: String) -> Logger(config, tag) }
        }
        synchronized(this) {
            // A repeated start() closes the earlier container first. The lock keeps concurrent
            // start() and stop() calls from interleaving.
            application?.close()
            application = initKoin(appModule)
        }
    }

    /**
     * Closes the SDK's container; start() may be called again.
     */
    fun stop() = synchronized(this) {
        application?.close()
        application = null
    }

    val chatClientManager: ChatClientManager
        get() = koin.get()

    val notificationManager: ChatNotificationManager
        get() = koin.get()

    val pushParser: ChatPushParser
        get() = koin.get()
}
