/*
 * Event that ends a chat, registered under the serial name finish; its date is the end time.
 */
package eu.mirivo.chat.network.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("finish")
data class EndChatEvent(
    override val id: String,
    override val date: Long,
    override val sender: ChatMessageSender? = null,
) : EventBase()
