/*
 * Delivery states the server reports, which map to SENT, DELIVERED and SEEN.
 */
package eu.mirivo.chat.network.data

import kotlinx.serialization.Serializable

@Serializable
enum class MessageStatusNet {
    DELIVERED_TO_BACKEND,
    DELIVERED_TO_RECIPIENT,
    SEEN,
}
