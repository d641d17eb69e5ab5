/*
 * Callback-observable StateFlow whose current value can be read at once through value.
 */
package eu.mirivo.chat.async

import kotlinx.coroutines.flow.StateFlow

abstract class ObservableStateFlow<out T>: Observable<T>(), StateFlow<T> {
    abstract override val value: T
}
