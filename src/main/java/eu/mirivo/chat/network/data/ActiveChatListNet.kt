package eu.mirivo.chat.network.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Active side chat list network model.
 *
 * @property chats Data array List of [ActiveChatNet].
 */
@Serializable
internal data class ActiveChatListNet(
    @SerialName("active_chats") val chats: List<ActiveChatNet>? = null,
)
