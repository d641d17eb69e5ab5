package eu.mirivo.chat.network.data

import kotlinx.serialization.Serializable

/**
 * The order a chat is about.
 */
@Serializable
data class OrderHandleNet(
    val id: String,
)
