/*
 * Unit-tests two client pieces with hand-built collaborators and no Robolectric. The first is a
 * DefaultChatWriter whose MQTT client always reports a failed publish. The second is a
 * MessageRouter that keeps raw messages in a preferences-backed pending store until a downstream
 * collector handles them. The router is driven by emitting into it and by calling routePending,
 * and yields let the launched collector run between steps.
 */
package eu.mirivo.chat.client

import co.touchlab.kermit.Logger
import co.touchlab.kermit.StaticConfig
import com.russhwolf.settings.PreferencesSettings
import eu.mirivo.chat.data.connection.ChatUser
import eu.mirivo.chat.data.message.MessageStatus
import eu.mirivo.chat.data.util.MessageDirectionDetector
import eu.mirivo.chat.network.data.ChatConfig
import eu.mirivo.chat.network.data.ClientContext
import eu.mirivo.chat.network.data.MqttMessage
import eu.mirivo.chat.network.data.QoS
import eu.mirivo.chat.network.data.parser.MqttMessageParser
import eu.mirivo.chat.network.data.serializer.DefaultMqttChatMessageEncoder
import eu.mirivo.chat.network.engine.ConnectionEvent
import eu.mirivo.chat.network.engine.MqttClient
import eu.mirivo.chat.network.engine.PublishingEvent
import eu.mirivo.chat.network.engine.SubscriptionEvent
import eu.mirivo.chat.network.exception.PublishingException
import eu.mirivo.chat.storage.ChatStorageChangeDispatcher
import eu.mirivo.chat.storage.DefaultPendingRawMessageStorage
import eu.mirivo.chat.storage.InMemoryChatStorage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.prefs.Preferences

class ChatWriterAndRouterTest {

    private val logger = Logger(StaticConfig(), "test")
    /**
     * User u with its inbox and outbox topics; the router test sends to the inbox topic named
     * here.
     */
    private val config = ChatConfig(ChatUser("u", "U"), "chat/u/inbox", "chat/u/outbox", ClientContext("u", "customer", "android"))

    @Test
    fun aMessageWhosePublishFailsIsKeptAsFailed() = runBlocking {
        // Every publish returns Failure and no connection events ever arrive, so the writer only
        // ever sees the failed result.
        val failing = object : MqttClient {
            override fun connect(): Flow<ConnectionEvent> = emptyFlow()
            override suspend fun disconnect() = Unit
            override suspend fun publish(message: MqttMessage, qos: QoS) = PublishingEvent.Failure(message, PublishingException("down"))
            override fun subscribe(topic: String, qos: QoS): Flow<SubscriptionEvent> = emptyFlow()
        }
        val storage = InMemoryChatStorage(ChatStorageChangeDispatcher(), logger)
        DefaultChatWriter("c1", failing, DefaultMqttChatMessageEncoder(config.clientContext), storage, config, logger)
            .sendMessage("Hello")
        // The message is expected to be kept in storage with FAILED as its only status, not
        // dropped.
        assertEquals(listOf(MessageStatus.FAILED), storage.getMessages("c1").map { it.status })
    }

    @Test
    fun aRawMessageStaysPendingUntilHandledAndAMalformedOneIsDropped() = runBlocking {
        // Preferences.userRoot lasts between runs, so the node is cleared first to start with no
        // pending messages.
        val pending = DefaultPendingRawMessageStorage(PreferencesSettings(Preferences.userRoot().node("chat-router-test")), logger)
            .apply { clear() }
        val router = MessageRouter(MqttMessageParser(MessageDirectionDetector(config), logger), pending, logger)
        val event = """{"domain":"chat","id":"e","chat":{"id":"c1","event":{"type":"finish","id":"f","date":1}}}"""
        // The counter makes the collector throw on its first message only: the valid event stays
        // pending after the first routing and is handled on the retry.
        var failures = 1
        val handling = launch { router.collect(FlowCollector { if (failures-- > 0) error("not yet") }) }

        router.emit(MqttMessage("chat/u/inbox", event))
        // A message without a domain is expected to be dropped, not kept pending.
        router.emit(MqttMessage("chat/u/inbox", """{"id":"no domain"}"""))
        // runBlocking has one thread, so these yields let the launched collector process the
        // emitted messages before the check.
        repeat(3) { yield() }
        assertEquals(listOf(event), pending.getAll().values.map { it.payloadAsString })

        // The counter is now 0, so this time the collector succeeds and the stored event should be
        // removed.
        router.routePending()
        repeat(3) { yield() }
        assertEquals(emptyMap<String, MqttMessage>(), pending.getAll())
        // runBlocking waits for its children, so the collector is cancelled to let the test
        // return.
        handling.cancel()
    }
}
