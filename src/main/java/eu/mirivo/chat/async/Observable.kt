/*
 * Base type that pushes values to a callback and returns a Cancellable to stop delivery.
 */
package eu.mirivo.chat.async

abstract class Observable<out T> {
    abstract fun observe(action: (T) -> Unit): Cancellable
}
