/*
 * Message event of a kind the client does not recognise; the API service drops such events from
 * chat history.
 */
package eu.mirivo.chat.network.data

import kotlinx.serialization.Serializable

@Serializable
data class UnknownMessageEvent(
    override val status: MessageStatusNet = MessageStatusNet.DELIVERED_TO_BACKEND,
    override val id: String,
    override val date: Long,
    override val sender: ChatMessageSender? = null,
) : MessageEventBase()
