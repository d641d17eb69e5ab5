/*
 * Holds the event that opens a chat, with its title, description, optional thumbnail and order
 * handle.
 */
package eu.mirivo.chat.network.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization uses "start" as this class's type name when it encodes polymorphic data.
 */
@Serializable
@SerialName("start")
data class StartChatEvent(
    override val id: String,
    override val date: Long,
    val title: String,
    val description: String,
    @SerialName("thumbnail_url") val thumbnailURL: String? = null,
    @SerialName("order_handle") val orderHandle: OrderHandleNet,
    override val sender: ChatMessageSender? = null
) : EventBase()
