/*
 * One entry of the active chats list, wrapping the chat's details.
 */
package eu.mirivo.chat.network.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ActiveChatNet(
    @SerialName("chat_details") val chatDetails: ChatDetailsNet,
)
