/*
 * Single-method handle that a caller invokes to stop an ongoing observation.
 */
package eu.mirivo.chat.async

fun interface Cancellable {
    fun cancel()
}
