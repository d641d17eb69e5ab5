/*
 * Wraps a collector and forwards only the pairs whose status is CONNECTED. Pairs with any other
 * status are dropped without notice.
 */
package eu.mirivo.chat.client

import eu.mirivo.chat.data.ClientStatus
import kotlinx.coroutines.flow.FlowCollector

class ConnectedStatusFilterCollector<T>(
    private val collector: FlowCollector<Pair<T, ClientStatus>>,
) : FlowCollector<Pair<T, ClientStatus>> {
    override suspend fun emit(value: Pair<T, ClientStatus>) {
        if (value.second == ClientStatus.CONNECTED) {
            collector.emit(value)
        }
    }
}
