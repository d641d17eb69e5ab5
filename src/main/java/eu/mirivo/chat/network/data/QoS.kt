package eu.mirivo.chat.network.data

/**
 * Codes are the wire values 0 to 2 and must stay unique, since lookup matches on code.
 */
public enum class QoS(public val code: UByte) {
    /**
     * At most once - messages with this QoS are fire and forget.
     *
     * Messages are not guaranteed to reach the receiver.
     */
    AT_MOST_ONCE(0u),

    /**
     * At least once - messages with this QoS are guaranteed to reach the receiver.
     */
    AT_LEAST_ONCE(1u),

    /**
     * Exactly once - messages with this QoS are guaranteed to reach the receiver,
     * and deliveries of these messages will be unique.
     */
    EXACTLY_ONCE(2u);


    /**
     * Unknown codes, such as 3, never throw; they silently downgrade to at-most-once delivery, so
     * decoding stays lenient.
     */
    public companion object {
        /**
         * Returns the QoS with the given code, falling back to [AT_MOST_ONCE] for unknown codes.
         */
        public fun fromCode(code: UByte): QoS = values().firstOrNull { it.code == code } ?: AT_MOST_ONCE
    }
}
