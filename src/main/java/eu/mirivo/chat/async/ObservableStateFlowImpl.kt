/*
 * Wraps a StateFlow by delegation, so value and replayCache come from origin, and adds callback
 * observation through FlowObserver. The factories build plain and list-valued variants.
 */
package eu.mirivo.chat.async

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow

private class ObservableStateFlowImpl<T>(
    private val origin: StateFlow<T>
) : ObservableStateFlow<T>(), StateFlow<T> by origin {

    private val observer = FlowObserver(origin)

    override fun observe(action: (T) -> Unit): Cancellable = observer.observe(action)

    /**
     * Returns Nothing because collecting a StateFlow never completes normally; it ends only by
     * cancellation or an exception.
     */
    override suspend fun collect(collector: FlowCollector<T>): Nothing {
        origin.collect(collector)
    }
}

fun <T> ObservableStateFlow(origin: StateFlow<T>): ObservableStateFlow<T> = ObservableStateFlowImpl(origin)

fun <T> ObservableStateFlowOfLists(origin: StateFlow<List<T>>): ObservableStateFlowOfLists<T> =
    ObservableStateFlowOfListsImpl(origin)
