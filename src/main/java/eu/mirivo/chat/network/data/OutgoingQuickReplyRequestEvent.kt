/*
 * Outgoing event, with serial name request_quick_reply_suggestions, whose only field is the id it
 * overrides from OutgoingEventBase.
 */
package eu.mirivo.chat.network.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("request_quick_reply_suggestions")
internal data class OutgoingQuickReplyRequestEvent(
    override val id: String,
) : OutgoingEventBase()
