/*
 * Service message holding text, a date, a delivery status and a silent flag.
 */
package eu.mirivo.chat.data.message

import kotlinx.datetime.LocalDateTime

data class ServiceTextMessage(
    override val id: String,
    override val chatId: String,
    override val date: LocalDateTime,
    override val status: MessageStatus,
    override val text: String,
    override val isSilent: Boolean,
) : ServiceMessage, TextMessage {
    /**
     * Importance is fixed at medium for every instance and is not a constructor parameter.
     */
    override val importance: MessageImportance = MessageImportance.MEDIUM
}
