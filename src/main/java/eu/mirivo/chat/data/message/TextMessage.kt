/*
 * A chat message whose content is plain text.
 */
package eu.mirivo.chat.data.message

interface TextMessage : ChatMessage {
    val text: String
}
