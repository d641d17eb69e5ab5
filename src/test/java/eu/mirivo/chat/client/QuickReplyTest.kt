/*
 * Follows quick replies through the fixture. Once the client is connected, starting a chat should
 * send a suggestions request. Published suggestions should then appear in the chat manager's flow,
 * and sending one should publish its id and empty that list.
 */
package eu.mirivo.chat.client

import eu.mirivo.chat.ChatCore
import eu.mirivo.chat.ChatFixture
import eu.mirivo.chat.data.ClientStatus
import eu.mirivo.chat.data.QuickReplySuggestion
import eu.mirivo.chat.eventually
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuickReplyTest {

    @Test
    fun suggestionsAreRequestedShownAndOneIsSent() = ChatFixture().use { chat ->
        val client = ChatCore.chatClientManager.chatClient
        // Waits for CONNECTED first, so the request made on chat start can be published.
        eventually("CONNECTED") { client.status == ClientStatus.CONNECTED }
        chat.startChat("c1")
        val request = chat.awaitOutgoing("request_quick_reply_suggestions")
        // The payload is passed as the assertion message, so a failure shows what was actually
        // sent.
        assertTrue(request, request.contains(""""chat":{"id":"c1""""))

        chat.publish("c1", "quick_reply_suggestions", """"suggestions":[{"id":"q1","text":"Yes"},{"id":"q2","text":"No"}]""")
        val manager = client.getChatManager("c1")
        eventually("the suggestions") {
            manager.availableQuickRepliesFlow.value == listOf(QuickReplySuggestion("q1", "Yes"), QuickReplySuggestion("q2", "No"))
        }

        manager.sendQuickReply("q2")
        val reply = chat.awaitOutgoing("quick_reply_message")
        assertTrue(reply, reply.contains(""""quick_reply_id":"q2""""))
        eventually("the suggestions used up") { manager.availableQuickRepliesFlow.value.isEmpty() }
    }
}
