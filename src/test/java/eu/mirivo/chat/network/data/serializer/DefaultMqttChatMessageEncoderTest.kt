/*
 * Checks that DefaultMqttChatMessageEncoder wraps each outgoing message kind in the same envelope
 * and writes that kind's own event fields. assertPayload parses the produced string and compares
 * the chat and context objects as JSON trees, so key order and spacing do not matter.
 */
package eu.mirivo.chat.network.data.serializer

import eu.mirivo.chat.data.message.MessageSender
import eu.mirivo.chat.data.message.MessageStatus
import eu.mirivo.chat.data.message.QuickReplyMessage
import eu.mirivo.chat.data.message.QuickReplyRequestMessage
import eu.mirivo.chat.data.message.UserSeenMessage
import eu.mirivo.chat.data.message.UserTextMessage
import eu.mirivo.chat.network.data.ClientContext
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import org.junit.Assert.assertEquals
import org.junit.Test

class DefaultMqttChatMessageEncoderTest {
    private val encoder = DefaultMqttChatMessageEncoder(ClientContext("u1", "customer", "android"))
    /**
     * Its date, status, sender and translation must not reach the payload; the expected event
     * holds only type, id and text.
     */
    private val text = UserTextMessage(
        "m1", "c1", LocalDateTime(2024, 1, 1, 10, 0), MessageStatus.SENDING, "hi", true,
        MessageSender("u1", "U"), null, null,
    )

    private fun assertPayload(payload: String, event: JsonObject) {
        val root = Json.parseToJsonElement(payload).jsonObject
        // The root must have exactly these three keys; the value of event_id is not checked.
        assertEquals(setOf("event_id", "chat", "context"), root.keys)
        // The chat object must equal id c1 plus the given event exactly, so any extra event field
        // fails the test.
        assertEquals(buildJsonObject { put("id", "c1"); put("event", event) }, root["chat"])
        assertEquals(
            buildJsonObject { put("user_id", "u1"); put("user_type", "customer"); put("platform", "android") },
            root["context"],
        )
    }

    @Test
    fun eachKindIsEncodedWithItsTypeAndFields() {
        assertPayload(
            encoder.makeMqttMessagePayload(text),
            buildJsonObject { put("type", "message"); put("id", "m1"); put("text", "hi") },
        )
        assertPayload(
            encoder.makeMqttMessagePayload(UserSeenMessage("m1", "c1", listOf("a", "b"))),
            buildJsonObject {
                put("type", "seen_message"); put("id", "m1")
                putJsonArray("seen_message_ids") { add(JsonPrimitive("a")); add(JsonPrimitive("b")) }
            },
        )
        assertPayload(
            encoder.makeMqttMessagePayload(QuickReplyMessage("m1", "c1", "q1")),
            buildJsonObject { put("type", "quick_reply_message"); put("id", "m1"); put("quick_reply_id", "q1") },
        )
        assertPayload(
            encoder.makeMqttMessagePayload(QuickReplyRequestMessage("m1", "c1")),
            buildJsonObject { put("type", "request_quick_reply_suggestions"); put("id", "m1") },
        )
    }
}
