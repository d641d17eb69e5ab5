package eu.mirivo.chat.client

import eu.mirivo.chat.data.Chat
import eu.mirivo.chat.data.ClientStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Wraps an upstream of chat-list and client-status pairs; each collection re-collects the
 * upstream, so it stays cold.
 */
class QuickReplyStatusFlow(
    private val upstream: Flow<Pair<List<Chat>, ClientStatus>>,
) : Flow<Pair<List<Chat>, ClientStatus>> {
    override suspend fun collect(collector: FlowCollector<Pair<List<Chat>, ClientStatus>>) {
        // Every upstream pair passes through ConnectedStatusFilterCollector before reaching the
        // collector, which decides what is forwarded.
        upstream.collect(
            ConnectedStatusFilterCollector(collector),
        )
    }
}
