/*
 * Routes Koin's log output to Kermit's global logger, choosing the Kermit call that matches each
 * Koin level.
 */
package eu.mirivo.chat.logger

import co.touchlab.kermit.Logger as KermitLogger
import org.koin.core.logger.Level
import org.koin.core.logger.Logger

/**
 * Logger class for Koin dependency injection.
 */
internal class KoinLogger(level: Level): Logger(level) {

    override fun display(
        level: Level,
        msg: String,
    ) {
        when (level) {
            Level.DEBUG -> KermitLogger.d { msg }
            Level.INFO -> KermitLogger.i { msg }
            Level.WARNING -> KermitLogger.w { msg }
            Level.ERROR -> KermitLogger.e { msg }
            // NONE produces no Kermit call, so a message at this level is dropped.
            Level.NONE -> {
                // no-op
            }
        }
    }
}
