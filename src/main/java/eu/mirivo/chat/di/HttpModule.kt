/*
 * Provides the Ktor client and the chat API service as singletons; the service gets the client,
 * the message direction detector and a path resolver built from the connection settings' user
 * type.
 */
package eu.mirivo.chat.di

import co.touchlab.kermit.Logger

import eu.mirivo.chat.data.connection.ChatConnectionSettings
import eu.mirivo.chat.data.util.MessageDirectionDetector
import eu.mirivo.chat.network.HttpClient
import eu.mirivo.chat.network.endpoint.ChatApiPathResolver
import eu.mirivo.chat.network.endpoint.ChatApiService
import eu.mirivo.chat.network.endpoint.ChatApiServiceImpl

import io.ktor.client.HttpClient

import org.koin.dsl.module

/**
 * Instantiates Injected Ktor HttpClient and the chat API service.
 *
 */
internal val httpModule = module {
    // Ktor log lines go through HttpLogger, which forwards each one to a Kermit logger at verbose
    // level.
    single<HttpClient> {
        HttpClient(
            connectionSettings = get(),
            logger = HttpLogger(getWith<Logger>("HTTP"))
        )
    }

    single<ChatApiService> {
        val settings = get<ChatConnectionSettings>()
        ChatApiServiceImpl(
            messageDirectionDetector = get<MessageDirectionDetector>(),
            client = get(),
            pathResolver = ChatApiPathResolver(userType = settings.userType)
        )
    }
}
