/*
 * Wire form of a chat's details; the thumbnail and order handle may be absent and then decode as
 * null.
 */
package eu.mirivo.chat.network.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChatDetailsNet(
    val id: String,
    val title: String,
    val description: String,
    @SerialName("thumbnail_url") val thumbnailURL: String? = null,
    @SerialName("order_handle") val orderHandle: OrderHandleNet? = null,
)
