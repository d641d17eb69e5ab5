/*
 * Outgoing event, with serial name quick_reply_message, that carries one quick reply id under the
 * field quick_reply_id.
 */
package eu.mirivo.chat.network.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("quick_reply_message")
internal data class OutgoingQuickReplyMessageEvent(
    override val id: String,
    @SerialName("quick_reply_id") val quickReplyId: String,
) : OutgoingEventBase()
