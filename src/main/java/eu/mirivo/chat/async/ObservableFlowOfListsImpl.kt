/*
 * Wraps a flow of lists: collect forwards straight to origin, while observe goes through a
 * FlowObserver that collects on the Main dispatcher.
 */
package eu.mirivo.chat.async

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ObservableFlowOfListsImpl<out T>(
    private val origin: Flow<List<T>>
) : ObservableFlowOfLists<T>(), Flow<List<T>> {

    private val observer = FlowObserver(origin)

    override fun observe(action: (List<T>) -> Unit): Cancellable = observer.observe(action)

    override suspend fun collect(collector: FlowCollector<List<T>>) {
        origin.collect(collector)
    }
}
