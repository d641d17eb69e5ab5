/*
 * The minimum a message needs: its own id and its chat's id.
 */
package eu.mirivo.chat.data.message

interface IdentifiableChatMessage {
    val id: String
    val chatId: String
}
