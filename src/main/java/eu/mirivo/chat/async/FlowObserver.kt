/*
 * Turns a flow into plain callbacks: each observe call starts its own collection on the Main
 * dispatcher and returns a handle that stops it.
 */
package eu.mirivo.chat.async

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow

class FlowObserver<out T>(
    private val flow: Flow<T>,
) {

    fun observe(action: (T) -> Unit): Cancellable {
        // A fresh parent Job for each call means cancelling it stops only this collector.
        val job = Job()
        CoroutineScope(Dispatchers.Main + job).launch {
            flow.collect { action(it) }
        }
        return Cancellable {
            job.cancel()
        }
    }
}
