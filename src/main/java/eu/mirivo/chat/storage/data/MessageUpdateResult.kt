/*
 * Outcome of storing one message: inserted, changed, ignored or failed.
 */
package eu.mirivo.chat.storage.data

enum class MessageUpdateResult {
    INSERTED,
    CHANGED,
    IGNORED,
    FAILED,
}
