/*
 * Serializable event carrying a list of quick-reply suggestions, with its serial name set to
 * "quick_reply_suggestions".
 */
package eu.mirivo.chat.network.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(value = "quick_reply_suggestions")
public data class QuickReplySuggestionsEvent(
    override val id: String,
    override val date: Long,
    val suggestions: List<QuickReplySuggestionNet>,
    override val sender: ChatMessageSender? = null,
) : EventBase()
