/*
 * Drives DefaultMqttClient through a fake PlatformMqttClient that the factory builds per test and
 * that calls the delegate back synchronously inside connect or publish. A publish should be
 * matched to its own message id even when another acknowledgement arrives first. A thrown error
 * should become Failure and a missing acknowledgement Timeout. A lost connection should yield
 * Failure then Reconnecting, until disconnect ends the flow.
 */
package eu.mirivo.chat.network.engine

import co.touchlab.kermit.Logger
import co.touchlab.kermit.StaticConfig
import eu.mirivo.chat.data.connection.ChatConnectionSettings
import eu.mirivo.chat.data.connection.ChatUser
import eu.mirivo.chat.data.connection.UserType
import eu.mirivo.chat.network.CredentialsProvider
import eu.mirivo.chat.network.data.MqttConnection
import eu.mirivo.chat.network.data.MqttMessage
import eu.mirivo.chat.network.data.QoS
import eu.mirivo.chat.network.exception.MqttException
import eu.mirivo.chat.network.exception.PublishingException
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The MqttClient over a platform client that reports its results at once, as a fast broker may.
 */
class DefaultMqttClientTest {

    private val message = MqttMessage("chat/u/outbox", "{}")

    /**
     * The settings name closed localhost ports and give no credentials; the fake platform never
     * dials them. The 200 ms publish timeout keeps the Timeout case short.
     */
    private fun client(platform: (PlatformMqttClientDelegate) -> PlatformMqttClient) = DefaultMqttClient(
        settings = MqttSettings(
            ChatConnectionSettings("tcp://127.0.0.1:1", "http://127.0.0.1:1", ChatUser("u", "U"), UserType.CUSTOMER,
                object : CredentialsProvider {
                    override val username: String? = null
                    override val password: String? = null
                })
        ),
        factory = object : PlatformMqttClientFactory {
            // Hands the client's delegate to the test's platform, so the fake can report events
            // back into DefaultMqttClient.
            override fun createClient(connection: MqttConnection, credentialsProvider: CredentialsProvider, delegate: PlatformMqttClientDelegate) =
                platform(delegate)
        },
        logger = Logger(StaticConfig(), "test"),
        publishTimeoutMs = 200,
    )

    /**
     * Default fake: accepts every call and returns message id 7 from publish but never
     * acknowledges it. It reports a disconnect when asked to disconnect.
     */
    private open class Platform(val delegate: PlatformMqttClientDelegate) : PlatformMqttClient {
        override fun connect() = Unit
        override fun disconnect() = delegate.onDisconnected(MqttException("Disconnected"))
        override fun publish(message: MqttMessage, qos: QoS): Int = 7
        override fun subscribe(topic: String, qos: QoS) = Unit
        override fun cleanup() = Unit
    }

    @Test
    fun aPublishGetsItsOwnResultEvenWhenItCameFirst() = runBlocking {
        val mqtt = client { delegate ->
            object : Platform(delegate) {
                override fun publish(message: MqttMessage, qos: QoS): Int {
                    // Acknowledgements for 6 and 7 arrive before publish has even returned id 7.
                    // The test expects 6 to be ignored and the early 7 to still be matched to this
                    // message.
                    delegate.onMessagePublished(6)
                    delegate.onMessagePublished(7)
                    return 7
                }
            }
        }
        assertEquals(PublishingEvent.Success(message), mqtt.publish(message, QoS.AT_LEAST_ONCE))
    }

    @Test
    fun aRefusedOrUnansweredPublishFailsOrTimesOut() = runBlocking {
        val error = PublishingException("refused")
        // Throwing from publish should give Failure carrying that same exception.
        val refusing = client { object : Platform(it) { override fun publish(message: MqttMessage, qos: QoS): Int = throw error } }
        assertEquals(PublishingEvent.Failure(message, error), refusing.publish(message, QoS.AT_LEAST_ONCE))
        // The default fake never acknowledges, so after 200 ms the result should be Timeout.
        assertEquals(PublishingEvent.Timeout(message), client(::Platform).publish(message, QoS.AT_LEAST_ONCE))
    }

    @Test
    fun aFailureIsFollowedByReconnectingAndDisconnectEndsTheConnection() = runBlocking {
        val error = MqttException("lost")
        val mqtt = client { delegate ->
            object : Platform(delegate) {
                // Connecting succeeds and drops at once, inside connect, so the first events
                // arrive in one burst.
                override fun connect() {
                    delegate.onConnected()
                    delegate.onDisconnected(error)
                }
            }
        }
        val events = mutableListOf<ConnectionEvent>()
        mqtt.connect().collect {
            events += it
            // Launched rather than called inline, so collection goes on while disconnect runs. The
            // fake's onDisconnected then should produce Disconnected and complete the flow,
            // letting collect return.
            if (it == ConnectionEvent.Reconnecting) launch { mqtt.disconnect() }
        }
        assertEquals(
            listOf(ConnectionEvent.Connected, ConnectionEvent.Failure(error), ConnectionEvent.Reconnecting, ConnectionEvent.Disconnected),
            events,
        )
    }
}
