/*
 * The authenticated user, which can be turned into the sender form that messages carry.
 */
package eu.mirivo.chat.data.connection

import eu.mirivo.chat.data.message.MessageSender

data class ChatUser(
    val id: String,
    val name: String,
) {
    fun toMessageSender(): MessageSender = MessageSender(id = id, name = name)
}
