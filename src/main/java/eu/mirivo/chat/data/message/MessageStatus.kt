package eu.mirivo.chat.data.message

/**
 * A message's delivery state; the storage never replaces a status by one of lower [priority]
 * unless told it may.
 */
enum class MessageStatus(val priority: Int) {
    /**
     * SENDING and FAILED rank below every status the server reports, so any server report may
     * replace them.
     */
    SENDING(0),
    FAILED(1),
    SENT(2),
    DELIVERED(3),
    SEEN(4),
}
