/*
 * Wraps a plain flow so it can be collected directly or observed through callbacks, with both
 * paths reading the same origin. The public factory functions hide the implementations behind
 * their abstract types.
 */
package eu.mirivo.chat.async

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class ObservableFlowImpl<out T>(
    private val origin: Flow<T>
) : ObservableFlow<T>() {

    /**
     * Each observe call runs its own collection of origin, so a cold origin starts over for each
     * observer.
     */
    private val observer = FlowObserver(origin)

    override fun observe(action: (T) -> Unit): Cancellable = observer.observe(action)

    override suspend fun collect(collector: FlowCollector<T>) {
        origin.collect(collector)
    }
}

fun <T> ObservableFlow(origin: Flow<T>): ObservableFlow<T> = ObservableFlowImpl(origin)

fun <T> ObservableFlowOfLists(origin: Flow<List<T>>): ObservableFlowOfLists<T> = ObservableFlowOfListsImpl(origin)
