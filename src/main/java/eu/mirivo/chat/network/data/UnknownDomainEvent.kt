/*
 * Serializable BrokerEvent subtype that pairs an event id with a required domain string.
 */
package eu.mirivo.chat.network.data

import kotlinx.serialization.Serializable

@Serializable
data class UnknownDomainEvent(
    override val id: String,
    val domain: String,
) : BrokerEvent()
