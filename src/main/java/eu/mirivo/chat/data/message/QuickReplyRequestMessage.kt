/*
 * Carries only an id and a chat id for a quick-reply request.
 */
package eu.mirivo.chat.data.message

data class QuickReplyRequestMessage(
    override val id: String,
    override val chatId: String,
) : IdentifiableChatMessage
