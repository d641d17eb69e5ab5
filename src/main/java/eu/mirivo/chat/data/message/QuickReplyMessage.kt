package eu.mirivo.chat.data.message

/**
 * The user's choice of a suggested quick reply.
 */
data class QuickReplyMessage(
    override val id: String,
    override val chatId: String,
    val quickReplySuggestionId: String,
) : IdentifiableChatMessage
