/*
 * Adds stateIn and shareIn overloads that take a CoroutineRunner and pass the receiving flow and
 * the other arguments straight to its stateFor and sharedFor methods.
 */
package eu.mirivo.chat.async

import eu.mirivo.chat.util.CoroutineRunner
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow

fun <T> Flow<T>.stateIn(
    coroutineRunner: CoroutineRunner,
    started: SharingStarted,
    initialValue: T
): StateFlow<T> = coroutineRunner.stateFor(this, started, initialValue)

/**
 * When callers leave replay out, it is 0.
 */
fun <T> Flow<T>.shareIn(
    coroutineRunner: CoroutineRunner,
    started: SharingStarted,
    replay: Int = 0
): SharedFlow<T> = coroutineRunner.sharedFor(this, started, replay)
