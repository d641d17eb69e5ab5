/*
 * Runs chat flows end to end. ChatFixture starts the SDK against ChatServerStub and plays the
 * other party by publishing chat events to the user's inbox topic. Each test polls the SDK's
 * client with eventually until the expected state appears. The tests cover a chat arriving with
 * its history, unread counting and reading, and sending with status updates.
 */
package eu.mirivo.chat

import eu.mirivo.chat.data.ChatStatus
import eu.mirivo.chat.data.ClientStatus
import eu.mirivo.chat.data.message.MessageStatus
import eu.mirivo.chat.data.message.UserTextMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Chats, messages, sending and reading through ChatCore against the chat server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class ChatClientTest {

    @Test
    fun aChatStartedByTheOtherPartyAppearsWithItsHistory() = ChatFixture().use { chat ->
        chat.startChat("c1")
        chat.message("c1", "m1", "Before you came")
        // Waits for the server to hold m1 before the chat is looked at, so its history can include
        // it.
        eventually("the stand-in's history") { chat.server.history("c1").size == 1 }
        val client = ChatCore.chatClientManager.chatClient
        eventually("the chat") { client.observeChatsList().value.map { it.id } == listOf("c1") }
        val manager = client.getChatManager("c1")
        eventually("its history") { manager.messagesFlow.value.map { it.id } == listOf("m1") }
        // A chat started while the client is connected must join the same list as the first.
        chat.startChat("c2")
        eventually("a chat started while connected") { client.observeChatsList().value.size == 2 }
        // A finish event carries no extra fields, so only type, id and date are sent.
        chat.publish("c2", "finish", "")
        eventually("finished") { client.getChatManager("c2").chatStatusFlow.value == ChatStatus.FINISHED }
    }

    @Test
    fun anIncomingMessageCountsAsUnreadUntilRead() = ChatFixture().use { chat ->
        val client = ChatCore.chatClientManager.chatClient
        eventually("CONNECTED") { client.status == ClientStatus.CONNECTED }
        chat.startChat("c1")
        chat.message("c1", "m1", "Hello")
        val manager = client.getChatManager("c1")
        eventually("the message") { manager.messagesFlow.value.any { it.id == "m1" } }
        eventually("unread") { client.allUnreadMessagesCount == 1 && manager.unreadMessagesCountFlow.value == 1 }
        manager.markMessagesAsRead(listOf("m1"))
        eventually("read") { client.allUnreadMessagesCount == 0 && manager.unreadMessagesCountFlow.value == 0 }
        // Reading m1 must publish a seen_message event naming its id, which the other party's
        // outbox subscription receives.
        assertTrue(chat.awaitOutgoing("seen_message").contains("\"m1\""))
        // The status field is compared with its quotes, as the history entry prints it.
        eventually("the server's seen state") { chat.server.history("c1").single()["status"].toString() == "\"SEEN\"" }
    }

    @Test
    fun aSentMessageReachesTheServerAndItsStatusRises() = ChatFixture().use { chat ->
        val client = ChatCore.chatClientManager.chatClient
        eventually("CONNECTED") { client.status == ClientStatus.CONNECTED }
        chat.startChat("c1")
        eventually("the chat") { client.observeChatsList().value.isNotEmpty() }
        val manager = client.getChatManager("c1")
        manager.sendMessage("Hi there")
        chat.awaitOutgoing("Hi there")
        eventually("the server's history") { chat.server.history("c1").any { "Hi there" in it.toString() } }
        // single() requires the sent message to be the chat's only message.
        val sent = manager.messagesFlow.value.single() as UserTextMessage
        assertEquals(chat.user.id, sent.sender.id)
        assertTrue(sent.isOutgoing)
        eventually("SENT") { manager.messagesFlow.value.single().status == MessageStatus.SENT }
        // The other party marks the sent message seen by its id, which must raise its status from
        // SENT to SEEN.
        chat.publish("c1", "seen_message", """"seen_message_ids":["${sent.id}"],"sender":{"id":"agent","name":"Agent"}""")
        eventually("SEEN") { manager.messagesFlow.value.single().status == MessageStatus.SEEN }
    }
}
