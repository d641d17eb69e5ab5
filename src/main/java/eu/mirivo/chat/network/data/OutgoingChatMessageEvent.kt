/*
 * A text-message subtype of OutgoingEventBase, tagged "message" instead of its class name when
 * serialized.
 */
package eu.mirivo.chat.network.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("message")
@Serializable
data class OutgoingChatMessageEvent(
    override val id: String,
    val text: String,
): OutgoingEventBase()
