package eu.mirivo.chat.storage

import co.touchlab.kermit.Logger
import com.russhwolf.settings.Settings
import eu.mirivo.chat.network.data.MqttMessage
import eu.mirivo.chat.util.UUID

/**
 * Raw MQTT messages that arrived and are not handled yet, kept in Settings so that a message is
 * not lost when the app stops while handling it.
 */
interface PendingRawMessageStorage {
    /**
     * Keeps the message and returns the key that removes it.
     */
    fun add(message: MqttMessage): String

    fun remove(key: String)

    fun getAll(): Map<String, MqttMessage>

    fun clear()
}

internal class DefaultPendingRawMessageStorage(
    private val settings: Settings,
    private val logger: Logger,
) : PendingRawMessageStorage {

    override fun add(message: MqttMessage): String {
        // Every call gets a new random key, so adding the same message twice keeps two entries.
        val key = KEY_PREFIX + UUID.randomUUID()
        // The topic ends at the first newline, so topics must not contain one; the payload may.
        // For example, "a/b" with "{}" is stored as "a/b\n{}".
        settings.putString(key, message.topic + TOPIC_END + message.payloadAsString)
        return key
    }

    override fun remove(key: String) {
        settings.remove(key)
    }

    /**
     * Only keys with this prefix are read; other Settings entries are left alone.
     */
    override fun getAll(): Map<String, MqttMessage> = settings.keys
        .filter { it.startsWith(KEY_PREFIX) }
        .mapNotNull { key ->
            settings.getStringOrNull(key)?.let { MqttMessage(it.substringBefore(TOPIC_END), it.substringAfter(TOPIC_END)) }
                ?.let { key to it }
        }
        .toMap()

    override fun clear() {
        // Keys are filtered into a list before removal starts.
        settings.keys.filter { it.startsWith(KEY_PREFIX) }.forEach { settings.remove(it) }
        logger.d { "Pending raw messages cleared" }
    }

    private companion object {
        const val KEY_PREFIX = "chat_pending_raw_message_"
        const val TOPIC_END = '\n'
    }
}
