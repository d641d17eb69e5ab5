/*
 * Three levels of a service message's importance, lowest first.
 */
package eu.mirivo.chat.data.message

enum class MessageImportance {
    LOW,
    MEDIUM,
    HIGH,
}
