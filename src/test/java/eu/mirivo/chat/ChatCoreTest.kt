/*
 * Tests the SDK's lifecycle through ChatCore: connecting, reconnecting after the broker stops and
 * starts, disposing the client manager, and handing log lines to an app logger. Each test builds a
 * ChatFixture, which starts ChatCore. use closes the fixture, which disposes the manager and stops
 * the server.
 */
package eu.mirivo.chat

import eu.mirivo.chat.data.ClientStatus
import eu.mirivo.chat.logger.ClientChatLogger
import eu.mirivo.chat.network.data.MqttMessage
import eu.mirivo.chat.storage.ActiveChatIdStorage
import eu.mirivo.chat.storage.PendingRawMessageStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Starting the SDK and its MQTT connection, as an app does through ChatCore.
 */
@RunWith(RobolectricTestRunner::class)
class ChatCoreTest {

    @Test
    fun theClientConnectsAndReconnectsWhenTheBrokerComesBack() = ChatFixture().use { chat ->
        val client = ChatCore.chatClientManager.chatClient
        eventually("CONNECTED") { client.observeStatus().value == ClientStatus.CONNECTED }
        // Stopping the broker drops the client's connection, so the test waits for any status
        // other than CONNECTED.
        chat.server.stopBroker()
        eventually("connection lost") { client.status != ClientStatus.CONNECTED }
        chat.server.startBroker()
        eventually("CONNECTED again") { client.status == ClientStatus.CONNECTED }
        // The other party's connection was made with default options, which do not reconnect, so
        // it connects again before publishing.
        chat.connectOtherParty()
        chat.startChat("c1")
        eventually("a chat after the reconnect") { client.observeChatsList().value.any { it.id == "c1" } }
    }

    @Test
    fun disposeDisconnectsAndClearsWhatTheClientKept() = ChatFixture().use { chat ->
        val client = ChatCore.chatClientManager.chatClient
        val activeChatIds = ChatCore.koin.get<ActiveChatIdStorage>()
        val pending = ChatCore.koin.get<PendingRawMessageStorage>()
        chat.startChat("c1")
        eventually("the active chat kept") { activeChatIds.chatIds == setOf("c1") }
        // A pending raw message is stored so that dispose has something to clear.
        pending.add(MqttMessage("chat/${chat.user.id}/inbox", "{}"))
        ChatCore.chatClientManager.dispose()
        // Checked right after dispose, so the status must already be DISCONNECTED when dispose
        // returns.
        assertEquals(ClientStatus.DISCONNECTED, client.status)
        eventually("storages cleared") { activeChatIds.chatIds.isEmpty() && pending.getAll().isEmpty() }
        // After dispose, the manager hands out a new client instance.
        assertTrue(ChatCore.chatClientManager.chatClient !== client)
    }

    @Test
    fun anAppLoggerGetsTheLinesItAllowsOnly() {
        val lines = CopyOnWriteArrayList<String>()
        val logger = object : ClientChatLogger {
            // Allows INFO and above, so no DEBUG or VERBOSE line should reach log.
            override fun isLoggable(severity: ClientChatLogger.Severity) = severity >= ClientChatLogger.Severity.INFO

            override fun log(severity: ClientChatLogger.Severity, message: String, tag: String, throwable: Throwable?) {
                lines += "$severity $tag $message"
            }
        }
        // Closing the fixture disposes the client manager, which writes the INFO line checked
        // below.
        ChatFixture(logger).use {
            val client = ChatCore.chatClientManager.chatClient
            eventually("CONNECTED") { client.status == ClientStatus.CONNECTED }
        }
        assertTrue(lines.toString(), "INFO ChatClientManager Disposing the chat client" in lines)
        assertTrue(lines.toString(), lines.none { it.startsWith("DEBUG") || it.startsWith("VERBOSE") })
    }
}
