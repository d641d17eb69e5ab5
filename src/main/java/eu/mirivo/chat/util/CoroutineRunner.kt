package eu.mirivo.chat.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn

/**
 * Shares flows in one scope, so they live as long as that scope does.
 */
class CoroutineRunner(private val scope: CoroutineScope) {

    /**
     * Collection runs in scope as started allows, and ends when scope is cancelled.
     */
    fun <T> stateFor(flow: Flow<T>, started: SharingStarted, initialValue: T): StateFlow<T> =
        flow.stateIn(scope, started, initialValue)

    fun <T> sharedFor(flow: Flow<T>, started: SharingStarted, replay: Int): SharedFlow<T> =
        flow.shareIn(scope, started, replay)
}
