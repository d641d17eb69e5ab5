package eu.mirivo.chat

import eu.mirivo.chat.data.connection.ChatConnectionSettings
import eu.mirivo.chat.data.connection.ChatUser
import eu.mirivo.chat.data.connection.UserType
import eu.mirivo.chat.logger.ClientChatLogger
import eu.mirivo.chat.network.CredentialsProvider
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.junit.Assert.fail
import stub.chatserver.ChatServerStub
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The chat server stand-in, the SDK started against it as an app starts it, and the other party
 * of the user's chats on its own MQTT connection.
 */
class ChatFixture(logger: ClientChatLogger? = null) : AutoCloseable {
    /**
     * nanoTime gives each fixture its own user id, and with it its own inbox and outbox topics and
     * its own client id for the other party.
     */
    val user = ChatUser(id = "user-${System.nanoTime()}", name = "Ada")
    /**
     * The server picks free ports on start(), so it must be started before the next line reads
     * mqttPort.
     */
    val server = ChatServerStub().apply { start() }
    private val otherParty = MqttClient("tcp://127.0.0.1:${server.mqttPort}", "other-${user.id}", MemoryPersistence())

    /** What the user's client publishes, as the other party receives it. */
    val outgoing = LinkedBlockingQueue<String>()

    init {
        ChatCore.start(
            ChatConnectionSettings(
                brokerUrl = "tcp://127.0.0.1:${server.mqttPort}",
                apiBaseUrl = "http://127.0.0.1:${server.httpPort}",
                user = user,
                userType = UserType.CUSTOMER,
                credentialsProvider = object : CredentialsProvider {
                    override val username = user.id
                    override val password = "secret"
                },
            ),
            logger,
        )
        connectOtherParty()
    }

    fun connectOtherParty() {
        otherParty.connect()
        // Subscribes at QoS 1 to the user's outbox. Each call adds another subscription that feeds
        // the same queue.
        otherParty.subscribe("chat/${user.id}/outbox", 1) { _, message -> outgoing.add(String(message.payload)) }
    }

    /** Publishes a chat event of the other party to the user's incoming topic. */
    fun publish(chatId: String, type: String, fields: String, id: String = "$type-${System.nanoTime()}") {
        // fields are JSON members with no leading comma. For example, publish("c1", "finish", "")
        // gives {"type":"finish","id":"finish-<nanos>","date":<millis>}, with no trailing comma.
        val event = """{"type":"$type","id":"$id","date":${System.currentTimeMillis()}${if (fields.isEmpty()) "" else ",$fields"}}"""
        val payload = """{"domain":"chat","id":"e-${System.nanoTime()}","chat":{"id":"$chatId","event":$event}}"""
        otherParty.publish("chat/${user.id}/inbox", MqttMessage(payload.toByteArray()).apply { qos = 1 })
    }

    /**
     * order_handle "o-<chatId>" is what later shows up as the chat's orderId.
     */
    fun startChat(chatId: String) = publish(chatId, "start", """"title":"Order $chatId","description":"Delivery","order_handle":{"id":"o-$chatId"}""")

    fun message(chatId: String, id: String, text: String) =
        publish(chatId, "message", """"text":"$text","sender":{"id":"agent","name":"Agent"}""", id)

    /** Waits for the next outgoing event whose text holds [part]. */
    fun awaitOutgoing(part: String): String {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            // Events that don't match are taken off the queue and lost, so a later wait cannot see
            // them.
            outgoing.poll(100, TimeUnit.MILLISECONDS)?.let { if (part in it) return it }
        }
        fail("No outgoing event with $part")
        // fail throws, so this line only satisfies the String return type.
        error("unreachable")
    }

    override fun close() {
        // The SDK is shut down before the broker and the other party it is connected to.
        ChatCore.chatClientManager.dispose()
        ChatCore.stop()
        if (otherParty.isConnected) otherParty.disconnect()
        otherParty.close()
        server.stop()
    }
}

/** Polls [condition] until it holds, failing after ten seconds. */
fun eventually(what: String, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        // The condition is checked before the deadline, so one that holds on the last poll still
        // passes.
        if (System.currentTimeMillis() > deadline) fail("Timed out waiting for $what")
        Thread.sleep(50)
    }
}
