/*
 * Sealed root letting serialization resolve every outgoing event subtype; each subtype supplies an
 * id.
 */
package eu.mirivo.chat.network.data

import kotlinx.serialization.Serializable

@Serializable
sealed class OutgoingEventBase {
    abstract val id: String

    companion object
}
