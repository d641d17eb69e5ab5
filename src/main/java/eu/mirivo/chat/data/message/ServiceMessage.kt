package eu.mirivo.chat.data.message

/**
 * A message from the chat service itself rather than from a person.
 */
interface ServiceMessage : ChatMessage {
    val importance: MessageImportance
    /**
     * False when the event omits is_silent.
     */
    val isSilent: Boolean
}
