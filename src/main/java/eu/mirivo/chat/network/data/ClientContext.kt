package eu.mirivo.chat.network.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Who sends an outgoing event, sent along with each one.
 */
@Serializable
data class ClientContext(
    @SerialName("user_id") val userId: String,
    @SerialName("user_type") val userType: String,
    val platform: String,
)
