/*
 * Service message as received. A missing status decodes as DELIVERED_TO_BACKEND, which maps to
 * SENT, and a missing is_silent decodes as false.
 */
package eu.mirivo.chat.network.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("service_message")
data class ServiceMessageEvent(
    override val status: MessageStatusNet = MessageStatusNet.DELIVERED_TO_BACKEND,
    override val id: String,
    override val date: Long,
    val text: String,
    @SerialName("is_silent") val isSilent: Boolean = false,
    override val sender: ChatMessageSender? = null,
) : MessageEventBase()
