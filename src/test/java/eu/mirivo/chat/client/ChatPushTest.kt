/*
 * Covers push payloads end to end through ChatCore inside a ChatFixture. A data map is parsed into
 * a chat and its message. Handing the push to the client manager should show a notification and
 * add the message and chat. The notification should be dismissed once the message is read, and a
 * finished chat should keep its status and order. Notification events are awaited through flows
 * subscribed before the action that fires them.
 */
package eu.mirivo.chat.client

import eu.mirivo.chat.ChatCore
import eu.mirivo.chat.ChatFixture
import eu.mirivo.chat.data.ChatStatus
import eu.mirivo.chat.data.message.UserTextMessage
import eu.mirivo.chat.eventually
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatPushTest {

    /**
     * Builds the push data map; a null body leaves the chat key out entirely, which gives the
     * payload without a body checked below.
     */
    private fun payload(body: String?, domain: String = "chat") =
        AndroidChatPushPayload(listOfNotNull("domain" to domain, body?.let { "chat" to it }).toMap())

    /**
     * The event date is in epoch milliseconds; the sender id courier is not the fixture user, and
     * the test expects the message to be incoming.
     */
    private val body = """{"chat_details":{"id":"c1","title":"Order 42","description":"Pizza"},
        "event":{"type":"message","id":"p1","date":1765600000000,"text":"At the door","sender":{"id":"courier","name":"Courier"}}}"""

    @Test
    fun aDataMapParsesOnlyForTheChatDomain(): Unit = ChatFixture().use {
        val parser = ChatCore.pushParser
        assertTrue(parser.canHandle(payload(body)))
        val (chat, message) = parser.parse(payload(body))
        assertEquals("c1", chat.id)
        message as UserTextMessage
        assertEquals("At the door" to "Courier", message.text to message.sender.name)
        assertTrue(message.isIncoming)

        assertFalse(parser.canHandle(payload(body, domain = "orders")))
        assertFalse(parser.canHandle(payload(null)))
        // A truncated body is expected to throw JSONException rather than yield some failure
        // value.
        assertThrows(JSONException::class.java) { parser.parse(payload("""{"chat_details":""")) }
    }

    @Test
    fun aPushHandedInIsShownAppliedAndDismissedOnRead() = ChatFixture().use { chat ->
        chat.startChat("c1")
        chat.startChat("r2")
        chat.message("r2", "m1", "Your table is ready")
        eventually("the stand-in's history") { chat.server.history("r2").size == 1 }
        val push = ChatCore.pushParser.parse(payload(body))
        runBlocking(Dispatchers.Default) {
            // UNDISPATCHED runs the collector up to its first suspension now, so it is subscribed
            // to the notification flow before handlePushMessage can emit.
            val shown = async(start = CoroutineStart.UNDISPATCHED) { ChatCore.notificationManager.showNotificationFlow.first() }
            val client = ChatCore.chatClientManager.chatClient
            ChatCore.chatClientManager.handlePushMessage(push)
            // Each wait is bounded to ten seconds, so a missing notification fails the test
            // instead of hanging it.
            assertEquals(push, withTimeout(10_000) { shown.await() })

            val manager = client.getChatManager("c1")
            eventually("the pushed message") { manager.messagesFlow.value.map { it.id } == listOf("p1") }
            assertTrue(client.observeChatsList().value.any { it.id == "c1" })

            // Subscribed before markMessagesAsRead for the same reason as above; the dismissed
            // value is the chat id.
            val dismissed = async(start = CoroutineStart.UNDISPATCHED) { ChatCore.notificationManager.dismissNotificationFlow.first() }
            manager.markMessagesAsRead(listOf("p1"))
            assertEquals("c1", withTimeout(10_000) { dismissed.await() })

            // A push for a chat that the client holds as finished leaves its status and order as they are.
            val finished = client.getChatManager("r2")
            // Waits until r2's history is loaded before the chat is finished.
            eventually("r2's history") { finished.messagesFlow.value.map { it.id } == listOf("m1") }
            chat.publish("r2", "finish", "")
            eventually("r2 finished") { finished.chatStatusFlow.value == ChatStatus.FINISHED }
            ChatCore.chatClientManager.handlePushMessage(ChatCore.pushParser.parse(payload(
                """{"chat_details":{"id":"r2","title":"Table 30","description":"Booking"},
                "event":{"type":"service_message","id":"sv1","date":1765700007500,"text":"The chat is closed"}}""")))
            eventually("the pushed service message") { finished.messagesFlow.value.any { it.id == "sv1" } }
            val details = client.observeChatsList().value.single { it.id == "r2" }
            // o-r2 is the order r2 already had; the pushed chat_details carry no order_handle, so
            // the stored status and order must not be replaced by the push's details.
            assertEquals(ChatStatus.FINISHED to "o-r2", details.status to details.orderId)
        }
    }
}
