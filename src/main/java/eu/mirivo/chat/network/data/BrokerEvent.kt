package eu.mirivo.chat.network.data

import eu.mirivo.chat.network.data.serializer.BrokerEventSerializer
import kotlinx.serialization.Serializable

/**
 * One event on the broker; its "domain" key picks the kind.
 */
@Serializable(with = BrokerEventSerializer::class)
sealed class BrokerEvent {
    /**
     * Every broker event has its own id; IncomingChatDomainEvent is one kind.
     */
    abstract val id: String
}
