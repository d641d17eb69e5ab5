/*
 * Builds the Ktor client for the chat API on the CIO engine.
 */
package eu.mirivo.chat.network

import eu.mirivo.chat.data.connection.ChatConnectionSettings
import eu.mirivo.chat.network.data.parser.chatJsonParser
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.serialization.kotlinx.json.json

/**
 * The Ktor client of the chat API: JSON bodies, the API's base URL, and failures for non-2xx
 * answers.
 */
internal fun HttpClient(
    connectionSettings: ChatConnectionSettings,
    logger: Logger,
): io.ktor.client.HttpClient = io.ktor.client.HttpClient(CIO) {
    expectSuccess = true
    install(ContentNegotiation) {
        // Uses the same Json as the MQTT parser, so response keys the models lack are ignored.
        json(chatJsonParser)
    }
    install(Logging) {
        this.logger = logger
        level = LogLevel.INFO
    }
    defaultRequest {
        url(connectionSettings.apiBaseUrl.trimEnd('/') + "/")
    }
}
