/*
 * Holds the ids of seen messages, along with its own id and chat id.
 */
package eu.mirivo.chat.data.message

data class UserSeenMessage(
    override val id: String,
    override val chatId: String,
    val seenMessageIds: List<String>,
) : IdentifiableChatMessage
