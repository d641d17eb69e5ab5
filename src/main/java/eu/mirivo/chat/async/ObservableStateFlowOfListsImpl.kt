/*
 * Hands the StateFlow members to origin and adds callback observation; each observe call starts
 * its own collection on the Main dispatcher, which the returned handle cancels.
 */
package eu.mirivo.chat.async

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow

internal class ObservableStateFlowOfListsImpl<out T>(
    private val origin: StateFlow<List<T>>
) : ObservableStateFlowOfLists<T>(), StateFlow<List<T>> by origin {

    private val observer = FlowObserver(origin)

    override fun observe(action: (List<T>) -> Unit): Cancellable = observer.observe(action)

    /**
     * Never returns normally, since collecting a StateFlow only ends by cancellation or an
     * exception.
     */
    override suspend fun collect(collector: FlowCollector<List<T>>): Nothing {
        origin.collect(collector)
    }
}
