/*
 * List-valued ObservableStateFlow, restating value and observe with list types.
 */
package eu.mirivo.chat.async

abstract class ObservableStateFlowOfLists<out T>: ObservableStateFlow<List<T>>() {
    abstract override val value: List<T>
    abstract override fun observe(action: (List<T>) -> Unit): Cancellable
}
