package eu.mirivo.chat

import eu.mirivo.chat.data.ChatStatus
import eu.mirivo.chat.data.ClientStatus
import eu.mirivo.chat.data.message.MessageStatus
import eu.mirivo.chat.data.message.UserTextMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatCoreTest {

    @Test
    fun aChatStartedByTheOtherPartyAppearsWithItsHistory() = ChatFixture().use { chat ->
        val client = ChatCore.chatClientManager.chatClient
        eventually("CONNECTED") { client.status == ClientStatus.CONNECTED }
        chat.startChat("c1")
        chat.message("c1", "m1", "Hello")
        eventually("the chat") { client.observeChatsList().value.any { it.id == "c1" } }
        val manager = client.getChatManager("c1")
        eventually("the message") { manager.messagesFlow.value.any { it.id == "m1" } }
        eventually("unread") { client.allUnreadMessagesCount == 1 && manager.unreadMessagesCountFlow.value == 1 }
        manager.sendMessage("Hi there")
        val sent = chat.awaitOutgoing("Hi there")
        println(sent)
        eventually("sent") { manager.messagesFlow.value.any { it is UserTextMessage && it.text == "Hi there" && it.status == MessageStatus.SENT } }
        eventually("server history") { chat.server.history("c1").any { "Hi there" in it.toString() } }
        manager.markMessagesAsRead(listOf("m1"))
        eventually("read") { client.allUnreadMessagesCount == 0 }
        eventually("server seen") { chat.server.history("c1").first { "m1" in it.toString() }.toString().contains("SEEN") }
        assertEquals(ChatStatus.ACTIVE, manager.chatStatusFlow.value)
    }
}
