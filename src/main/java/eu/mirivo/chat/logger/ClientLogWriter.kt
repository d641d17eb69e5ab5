/*
 * Adapts a ClientChatLogger so it can be installed as a Kermit LogWriter. Each Kermit severity is
 * converted to the matching ClientChatLogger severity by the private map extension, and both the
 * loggability check and the log call are forwarded with that converted value.
 */
package eu.mirivo.chat.logger

import co.touchlab.kermit.LogWriter
import co.touchlab.kermit.Severity

/**
 * A log writer that bridges calls from a log writer compatible with Kermit library
 * to [ClientChatLogger] format.
 */
internal class ClientLogWriter(
    private val logger: ClientChatLogger,
): LogWriter() {

    /**
     * The tag is ignored here, because ClientChatLogger decides loggability by severity alone.
     */
    override fun isLoggable(
        tag: String,
        severity: Severity,
    ): Boolean = logger.isLoggable(severity.map())

    override fun log(
        severity: Severity,
        message: String,
        tag: String,
        throwable: Throwable?
    ) = logger.log(
        severity.map(),
        message,
        tag,
        throwable
    )

    /**
     * Maps one to one by name, covering all six Kermit severities; Verbose, for example, becomes
     * VERBOSE.
     */
    private fun Severity.map(): ClientChatLogger.Severity = when (this) {
        Severity.Verbose -> ClientChatLogger.Severity.VERBOSE
        Severity.Debug -> ClientChatLogger.Severity.DEBUG
        Severity.Info -> ClientChatLogger.Severity.INFO
        Severity.Warn -> ClientChatLogger.Severity.WARN
        Severity.Error -> ClientChatLogger.Severity.ERROR
        Severity.Assert -> ClientChatLogger.Severity.ASSERT
    }
}
