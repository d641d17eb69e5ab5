/*
 * Stores the active chat ids as one comma-joined string under a single Settings key.
 */
package eu.mirivo.chat.storage

import co.touchlab.kermit.Logger
import com.russhwolf.settings.Settings

/**
 * The ids of the user's active chats, kept in Settings across app starts.
 */
class ActiveChatIdStorage(
    private val settings: Settings,
    private val logger: Logger,
) {
    /**
     * Example: {a, b} is written as a,b and split on reading. An empty set is written as an empty
     * string, which the empty-part filter reads back as empty, as is a missing key.
     */
    var chatIds: Set<String>
        get() = settings.getStringOrNull(KEY)?.split(SEPARATOR)?.filter { it.isNotEmpty() }?.toSet().orEmpty()
        set(value) {
            logger.d { "Active chats: $value" }
            settings.putString(KEY, value.joinToString(SEPARATOR))
        }

    fun clear() {
        settings.remove(KEY)
    }

    private companion object {
        const val KEY = "chat_active_chat_ids"
        const val SEPARATOR = ","
    }
}
