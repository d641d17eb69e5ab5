package eu.mirivo.chat.logger

/**
 * An interface of the client-based logging mechanism.
 */
public interface ClientChatLogger {

    /**
     * Enumeration of supported severities for the provided client.
     */
    public enum class Severity {
        /**
         * Each entry is the target of exactly one Kermit severity in ClientLogWriter; an entry
         * added here is never produced unless that mapping is extended.
         */
        VERBOSE,
        DEBUG,
        INFO,
        WARN,
        ERROR,
        ASSERT,
    }

    /**
     * Indicates whether a given severity is expected to be logged.
     *
     * @param severity The severity of the log event.
     * @return `true` if severity logging is allowed, `false` otherwise.
     */
    public fun isLoggable(
        severity: Severity,
    ): Boolean

    /**
     * Log an event with the given severity.
     *
     * @param severity The severity of the log event.
     * @param message The message to log.
     * @param tag The custom tag label. It indicates the class where the event is logged.
     * @param throwable The Throwable event.
     */
    public fun log(
        severity: Severity,
        message: String,
        tag: String,
        throwable: Throwable?,
    )
}
