/*
 * Pairs an id with one outgoing event, which serialization encodes with a tag naming its concrete
 * subtype.
 */
package eu.mirivo.chat.network.data

import kotlinx.serialization.Serializable

@Serializable
data class OutgoingChatEvent(
    val id: String,
    val event: OutgoingEventBase,
)
