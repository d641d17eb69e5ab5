/*
 * Checks MqttMessageParser on hand-built MQTT payloads. Each chat event type should map to its
 * MessageEvent, and broken, foreign or incomplete payloads to the matching MessageParserError. The
 * helpers wrap a type and extra fields in one envelope with chat c1, event id m1 and a fixed
 * millisecond date, so each test names only what differs. event also checks that the chat id and
 * date come through.
 */
package eu.mirivo.chat.network.data.parser

import co.touchlab.kermit.Logger
import co.touchlab.kermit.StaticConfig
import eu.mirivo.chat.data.Chat
import eu.mirivo.chat.data.ChatStatus
import eu.mirivo.chat.data.QuickReplySuggestion
import eu.mirivo.chat.data.connection.ChatUser
import eu.mirivo.chat.data.message.MessageEvent
import eu.mirivo.chat.data.message.MessageSender
import eu.mirivo.chat.data.message.MessageStatus
import eu.mirivo.chat.data.message.ServiceTextMessage
import eu.mirivo.chat.data.message.UserTextMessage
import eu.mirivo.chat.data.util.MessageDirectionDetector
import eu.mirivo.chat.network.data.ChatConfig
import eu.mirivo.chat.network.data.ClientContext
import eu.mirivo.chat.network.data.MqttMessage
import eu.mirivo.chat.util.Outcome
import eu.mirivo.chat.util.toDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test

class DefaultMessageParserTest {
    private val config = ChatConfig(ChatUser("me", "Me"), "in", "out", ClientContext("me", "customer", "android"))
    /**
     * The direction detector gets the config for user me, whose sender id marks messages as
     * outgoing in the tests below.
     */
    private val parser = MqttMessageParser(MessageDirectionDetector(config), Logger(StaticConfig(), "test"))
    /**
     * The date the parser should give for the 1700000000000 milliseconds written into every
     * payload.
     */
    private val date = 1_700_000_000_000L.toDateTime()

    /**
     * fields is spliced in right after the date, so it must begin with a comma, as every call here
     * does.
     */
    private fun parse(type: String, fields: String = "", domain: String = "chat") = parser.parseMessage(
        MqttMessage(
            "t",
            """{"domain":"$domain","id":"e1","chat":{"id":"c1","event":""" +
                """{"type":"$type","id":"m1","date":1700000000000$fields}}}""",
        ),
    )

    private fun event(type: String, fields: String = ""): MessageEvent {
        // If the parser returns a Failure, this cast throws ClassCastException and fails the test.
        val outcome = parse(type, fields) as Outcome.Success
        assertEquals("c1", outcome.value.chatId)
        assertEquals(date, outcome.value.datetime)
        return outcome.value.event
    }

    private fun error(type: String, fields: String = "", domain: String = "chat") =
        (parse(type, fields, domain) as Outcome.Failure).error

    @Test
    fun lifeCycleEventsMapToStartFinishAndSeen() {
        // order_handle is an object whose id becomes the chat's order id, and a start event gives
        // ACTIVE status.
        assertEquals(
            MessageEvent.LifeCycle.Start(Chat("c1", "T", "D", "u", "o1", ChatStatus.ACTIVE)),
            event("start", ""","title":"T","description":"D","thumbnail_url":"u","order_handle":{"id":"o1"}"""),
        )
        // Finish carries the event's own date.
        assertEquals(MessageEvent.LifeCycle.Finish(date), event("finish"))
        // For seen_message only the sender's id is kept, not its name.
        assertEquals(
            MessageEvent.LifeCycle.MessageSeen(listOf("a", "b"), "x"),
            event("seen_message", ""","seen_message_ids":["a","b"],"sender":{"id":"x","name":"X"}"""),
        )
    }

    @Test
    fun textMessageIsOutgoingOnlyWhenSentByConfiguredUser() {
        // Expected outgoing and SEEN: the sender id matches the configured user, and the status
        // field names SEEN.
        val text = UserTextMessage("m1", "c1", date, MessageStatus.SEEN, "hi", true, MessageSender("me", "Me"), null, null)
        assertEquals(
            MessageEvent.Message.TextMessage(text),
            event("message", ""","text":"hi","status":"SEEN","sender":{"id":"me","name":"Me"}"""),
        )
        // From sender x the message must come out with isOutgoing false.
        val incoming = event("message", ""","text":"hi","sender":{"id":"x","name":"X"}""")
        assertEquals(false, (incoming as MessageEvent.Message.TextMessage).textMessage.isOutgoing)
    }

    @Test
    fun serviceAndQuickReplyEventsMapToTheirMessageEvents() {
        // A service message without a status field is expected as SENT, and is_silent true sets
        // the last argument.
        assertEquals(
            MessageEvent.Message.Service(ServiceTextMessage("m1", "c1", date, MessageStatus.SENT, "s", true)),
            event("service_message", ""","text":"s","is_silent":true"""),
        )
        assertEquals(
            MessageEvent.QuickReply(listOf(QuickReplySuggestion("q1", "Yes"))),
            event("quick_reply_suggestions", ""","suggestions":[{"id":"q1","text":"Yes"}]"""),
        )
    }

    @Test
    fun undecodableJsonIsInvalidWithCause() {
        // Text that is not JSON gives InvalidMqttMessage carrying the decoding exception as its
        // cause.
        val error = (parser.parseMessage(MqttMessage("t", "{not json")) as Outcome.Failure).error
        assertNotNull((error as MessageParserError.InvalidMqttMessage).cause)
    }

    @Test
    fun otherDomainIsUnknownMqttEvent() {
        // A well-formed chat event under any domain other than chat is still UnknownMqttEvent.
        assertEquals(MessageParserError.UnknownMqttEvent, error("message", domain = "orders"))
    }

    @Test
    fun unknownChatEventTypeIsUnknownChatEvent() {
        // typing is a type the parser is expected not to know.
        assertEquals(MessageParserError.UnknownChatEvent, error("typing"))
    }

    @Test
    fun unusableEventsAreInvalidWithoutCause() {
        // A seen_message without a sender and a message without text are valid JSON but cannot be
        // built, so the error carries no cause.
        assertEquals(MessageParserError.InvalidMqttMessage(null), error("seen_message", ""","seen_message_ids":["a"]"""))
        assertEquals(MessageParserError.InvalidMqttMessage(null), error("message", ""","sender":{"id":"x","name":"X"}"""))
    }
}
