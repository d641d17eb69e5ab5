/*
 * Turns a chat push payload into a ChatPushMessage. canHandle accepts payloads of the chat domain
 * that have a body, and parse builds the Chat from chat_details and the message from event. A
 * missing required field, an unknown event type or an unknown status name makes parse throw rather
 * than return a partial message.
 */
package eu.mirivo.chat.client

import co.touchlab.kermit.Logger
import eu.mirivo.chat.data.Chat
import eu.mirivo.chat.data.ChatPushMessage
import eu.mirivo.chat.data.ChatStatus
import eu.mirivo.chat.data.mapper.toDomainModel
import eu.mirivo.chat.data.message.ChatMessage
import eu.mirivo.chat.data.message.MessageSender
import eu.mirivo.chat.data.message.ServiceTextMessage
import eu.mirivo.chat.data.message.UserTextMessage
import eu.mirivo.chat.network.data.MessageStatusNet
import eu.mirivo.chat.util.toDateTime
import org.json.JSONException
import org.json.JSONObject

internal fun ChatPushParser(logger: Logger): ChatPushParser = DefaultChatPushParser(logger)

/**
 * Reads a chat push body: {"chat_details": {id, title, description, thumbnail_url?},
 * "event": {type "message" or "service_message", id, date, text, status?, sender?, is_silent?}}.
 * A push announces a message to the user, so a user message is an incoming one.
 */
private class DefaultChatPushParser(private val logger: Logger) : ChatPushParser {

    override fun canHandle(payload: ChatPushPayload): Boolean = payload.domain == DOMAIN_CHAT && payload.body != null

    override fun parse(payload: ChatPushPayload): ChatPushMessage {
        val body = JSONObject(payload.body ?: throw JSONException("The push has no chat body"))
        val details = body.getJSONObject("chat_details")
        // orderId and status are not in the push, so they are fixed to null and ACTIVE.
        // DefaultChatManager.updateChatDetails keeps a stored chat's own values.
        val chat = Chat(
            id = details.getString("id"),
            title = details.getString("title"),
            description = details.optString("description"),
            thumbnailUrl = details.stringOrNull("thumbnail_url"),
            orderId = null,
            status = ChatStatus.ACTIVE,
        )
        return ChatPushMessage(chat, body.getJSONObject("event").toChatMessage(chat.id))
    }

    private fun JSONObject.toChatMessage(chatId: String): ChatMessage {
        val id = getString("id")
        val date = getLong("date").toDateTime()
        // A missing status reads as DELIVERED_TO_BACKEND. A name that is not in MessageStatusNet
        // makes valueOf throw.
        val status = MessageStatusNet.valueOf(optString("status", MessageStatusNet.DELIVERED_TO_BACKEND.name)).toDomainModel()
        return when (val type = getString("type")) {
            "message" -> UserTextMessage(
                id = id,
                chatId = chatId,
                date = date,
                status = status,
                text = getString("text"),
                isOutgoing = false,
                sender = optJSONObject("sender")?.let { MessageSender(it.getString("id"), it.getString("name")) }
                    ?: MessageSender(id = "", name = ""),
                detectedLanguage = null,
                translation = null,
            )
            "service_message" -> ServiceTextMessage(id, chatId, date, status, getString("text"), optBoolean("is_silent"))
            else -> {
                logger.w { "A chat push of type $type is not supported" }
                throw JSONException("Unsupported chat push event: $type")
            }
        }
    }

    // Treats both a missing key and an explicit JSON null as absent, so "thumbnail_url": null
    // gives null and not a string.
    private fun JSONObject.stringOrNull(key: String): String? = if (isNull(key)) null else getString(key)

    private companion object {
        const val DOMAIN_CHAT = "chat"
    }
}
