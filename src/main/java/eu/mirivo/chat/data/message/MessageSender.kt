/*
 * Who sent a message; the mappers use an empty id and name when it is unknown.
 */
package eu.mirivo.chat.data.message

data class MessageSender(
    val id: String,
    val name: String,
)
