package eu.mirivo.chat.network.data

/**
 * A message on an MQTT topic; the payload is UTF-8 text.
 */
class MqttMessage(
    val topic: String,
    val payload: ByteArray,
) {
    constructor(topic: String, payload: String) : this(topic, payload.encodeToByteArray())

    /**
     * Decoded on each access. Invalid UTF-8 becomes replacement characters rather than failing.
     */
    val payloadAsString: String
        get() = payload.decodeToString()

    override fun toString(): String = "MqttMessage($topic, $payloadAsString)"
}
