/*
 * List-valued ObservableFlow, narrowing observe so callbacks receive whole lists.
 */
package eu.mirivo.chat.async

abstract class ObservableFlowOfLists<out T>: ObservableFlow<List<T>>() {
    abstract override fun observe(action: (List<T>) -> Unit): Cancellable
}
