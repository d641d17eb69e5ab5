package eu.mirivo.chat.util

import co.touchlab.kermit.Logger
import kotlinx.coroutines.CoroutineScope

/**
 * The app's state as the SDK sees it; it holds the scope and logger its observers run with.
 */
class AppStateObserver(
    val scope: CoroutineScope,
    val logger: Logger,
)
