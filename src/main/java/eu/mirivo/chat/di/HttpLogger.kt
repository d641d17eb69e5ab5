package eu.mirivo.chat.di

import io.ktor.client.plugins.logging.Logger

/**
 * HTTP Logger.
 * It's purpose is the delegation of logging to a [co.touchlab.kermit.Logger]
 *
 */
internal class HttpLogger(private val delegate: co.touchlab.kermit.Logger) : Logger {
    /**
     * Log the message at verbose level through the wrapped [co.touchlab.kermit.Logger]
     *
     */
    override fun log(message: String) {
        // All HTTP traffic logs at verbose, so it appears only when the delegate's minimum
        // severity allows verbose.
        delegate.v(message)
    }
}
