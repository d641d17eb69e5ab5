/*
 * Helpers that keep a Job in an atomic reference and cancel whichever job it held before being
 * replaced or cleared.
 */
package eu.mirivo.chat.async

import kotlinx.atomicfu.AtomicRef
import kotlinx.coroutines.Job

internal fun Job.replaceIn(jobRef: AtomicRef<Job?>) {
    val old = jobRef.getAndSet(this)
    old?.cancel()
}

internal fun AtomicRef<Job?>.cancel(): Unit? = getAndSet(null)?.cancel()
