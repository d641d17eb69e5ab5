// The chat server's stand-in: a small replacement for the real chat backend, for tests and examples.
package stub.chatserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import io.moquette.BrokerConstants
import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import io.moquette.interception.AbstractInterceptHandler
import io.moquette.interception.messages.InterceptPublishMessage
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.Properties

private const val HOST = "127.0.0.1"

class ChatServerStub(mqttPort: Int = 0, httpPort: Int = 0) {
    var mqttPort = mqttPort
        private set
    var httpPort = httpPort
        private set

    private class Chat(val details: JsonObject) {
        val messages = ArrayList<JsonObject>()
        var finish: JsonObject? = null
    }

    private val lock = Any()
    private val chats = LinkedHashMap<String, Chat>()
    private var broker: Server? = null
    private var http: HttpServer? = null

    fun start() {
        startBroker()
        val server = HttpServer.create(InetSocketAddress(HOST, httpPort), 0)
        server.createContext("/") { handle(it) }
        server.start()
        httpPort = server.address.port
        http = server
    }

    fun stop() {
        http?.stop(0)
        http = null
        stopBroker()
    }

    /** Starts the MQTT broker (again) on the same port; the chat state is kept. */
    fun startBroker() {
        if (broker != null) return
        if (mqttPort == 0) {
            mqttPort = ServerSocket(0, 0, InetAddress.getByName(HOST)).use { it.localPort }
        }
        val props = Properties()
        props.setProperty(BrokerConstants.HOST_PROPERTY_NAME, HOST)
        props.setProperty(BrokerConstants.PORT_PROPERTY_NAME, mqttPort.toString())
        props.setProperty(BrokerConstants.ALLOW_ANONYMOUS_PROPERTY_NAME, "true")
        props.setProperty(BrokerConstants.PERSISTENCE_ENABLED_PROPERTY_NAME, "false")
        props.setProperty(BrokerConstants.WEB_SOCKET_PORT_PROPERTY_NAME, BrokerConstants.DISABLED_PORT_BIND)
        props.setProperty(BrokerConstants.ENABLE_TELEMETRY_NAME, "false")
        val server = Server()
        server.startServer(MemoryConfig(props), listOf(Interceptor()))
        broker = server
    }

    fun stopBroker() {
        broker?.stopServer()
        broker = null
    }

    /** The stored events of a chat, with their current statuses; empty for an unknown chat. */
    fun history(chatId: String): List<JsonObject> = synchronized(lock) {
        chats[chatId]?.messages?.toList() ?: emptyList()
    }

    private inner class Interceptor : AbstractInterceptHandler() {
        override fun getID() = "chat-server-stub"

        override fun onSessionLoopError(error: Throwable) {}

        override fun onPublish(msg: InterceptPublishMessage) {
            try {
                val buf = msg.payload
                val bytes = ByteArray(buf.readableBytes())
                buf.getBytes(buf.readerIndex(), bytes)
                onMessage(msg.topicName, String(bytes, Charsets.UTF_8))
            } catch (_: Exception) {
                // not an event this stub understands
            } finally {
                super.onPublish(msg) // releases the payload, which Moquette 0.17 hands over retained
            }
        }
    }

    private fun onMessage(topic: String, payload: String) {
        val parts = topic.split("/")
        if (parts.size != 3 || parts[0] != "chat") return
        val root = Json.parseToJsonElement(payload) as? JsonObject ?: return
        synchronized(lock) {
            when (parts[2]) {
                "inbox" -> if (root.str("domain") == "chat") incoming(root)
                "outbox" -> outgoing(parts[1], root)
            }
        }
    }

    private fun incoming(root: JsonObject) {
        val chatJson = root.obj("chat") ?: return
        val chatId = chatJson.str("id") ?: return
        val event = chatJson.obj("event") ?: return
        val type = event.str("type")
        if (type == "start") {
            if (chatId !in chats) {
                chats[chatId] = Chat(buildJsonObject {
                    put("id", chatId)
                    for (key in listOf("title", "description", "thumbnail_url", "order_handle")) {
                        put(key, event[key] ?: JsonNull)
                    }
                })
            }
            return
        }
        val chat = chats[chatId] ?: return
        when (type) {
            "message" -> chat.messages += if ("status" in event) event
                else JsonObject(event + ("status" to JsonPrimitive("DELIVERED_TO_BACKEND")))
            "service_message" -> chat.messages += event
            "seen_message" -> markSeen(chat, event)
            "finish" -> chat.finish = event
        }
    }

    private fun outgoing(userId: String, root: JsonObject) {
        val chatJson = root.obj("chat") ?: return
        val chat = chatJson.str("id")?.let { chats[it] } ?: return
        val event = chatJson.obj("event") ?: return
        when (event.str("type")) {
            "message" -> chat.messages += buildJsonObject {
                put("type", "message")
                put("id", event["id"] ?: JsonNull)
                put("date", System.currentTimeMillis())
                put("text", event["text"] ?: JsonNull)
                put("status", "DELIVERED_TO_BACKEND")
                put("sender", buildJsonObject { put("id", userId); put("name", userId) })
            }
            "seen_message" -> markSeen(chat, event)
        }
    }

    private fun markSeen(chat: Chat, event: JsonObject) {
        val ids = (event["seen_message_ids"] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
            ?: return
        chat.messages.replaceAll {
            if (it.str("type") == "message" && it.str("id") in ids) {
                JsonObject(it + ("status" to JsonPrimitive("SEEN")))
            } else it
        }
    }

    private fun handle(exchange: HttpExchange) {
        // GET /api/{userType}/chats/active and GET /api/{userType}/chats/{chatId}/history
        val p = exchange.requestURI.path.trim('/').split("/")
        val body: JsonElement? = synchronized(lock) {
            when {
                exchange.requestMethod != "GET" || p.size < 4 || p[0] != "api" || p[2] != "chats" -> null
                p.size == 4 && p[3] == "active" -> buildJsonObject {
                    put("active_chats", JsonArray(chats.values.filter { it.finish == null }.map {
                        buildJsonObject { put("chat_details", it.details) }
                    }))
                }
                p.size == 5 && p[4] == "history" -> chats[p[3]]?.let { chat ->
                    buildJsonObject {
                        put("chat_details", chat.details)
                        put("messages", JsonArray(chat.messages.toList()))
                        chat.finish?.let { put("finish_chat_event", it) }
                    }
                }
                else -> null
            }
        }
        val bytes = (body ?: buildJsonObject { put("error", "not found") }).toString().toByteArray()
        exchange.responseHeaders.set("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (body == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun JsonObject.obj(key: String) = this[key] as? JsonObject
    private fun JsonObject.str(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull
}
