/*
 * Whether a chat is still open or has ended.
 */
package eu.mirivo.chat.data

enum class ChatStatus {
    ACTIVE,
    FINISHED,
}
