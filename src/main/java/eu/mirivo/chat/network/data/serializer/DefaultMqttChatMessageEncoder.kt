/*
 * Builds the JSON text sent over MQTT for each kind of outgoing user action. Every public overload
 * first wraps the message in its own outgoing event type. makeOutgoingChatDomainEvent then nests
 * that inside an OutgoingChatEvent keyed by the message's chatId, and inside an
 * OutgoingChatDomainEvent carrying a fresh eventId and the ClientContext given at construction.
 * Finally, encode writes the result with the shared chatJsonParser. The instance keeps no state
 * beyond that context and the Json, so calls may come in any order.
 */
package eu.mirivo.chat.network.data.serializer

import eu.mirivo.chat.data.message.IdentifiableChatMessage
import eu.mirivo.chat.data.message.QuickReplyMessage
import eu.mirivo.chat.data.message.QuickReplyRequestMessage
import eu.mirivo.chat.data.message.UserSeenMessage
import eu.mirivo.chat.data.message.UserTextMessage
import eu.mirivo.chat.network.data.ClientContext
import eu.mirivo.chat.network.data.OutgoingChatDomainEvent
import eu.mirivo.chat.network.data.OutgoingChatEvent
import eu.mirivo.chat.network.data.OutgoingChatMessageEvent
import eu.mirivo.chat.network.data.OutgoingEventBase
import eu.mirivo.chat.network.data.OutgoingMessageSeenEvent
import eu.mirivo.chat.network.data.OutgoingQuickReplyMessageEvent
import eu.mirivo.chat.network.data.OutgoingQuickReplyRequestEvent
import eu.mirivo.chat.network.data.parser.chatJsonParser
import eu.mirivo.chat.util.UUID
import kotlinx.serialization.json.Json

class DefaultMqttChatMessageEncoder(private val clientContext: ClientContext) : MqttChatMessageEncoder {

    private val json: Json = chatJsonParser

    override fun makeMqttMessagePayload(message: UserTextMessage): String {
        return encode(makeOutgoingChatEvent(message))
    }

    override fun makeMqttMessagePayload(message: UserSeenMessage): String {
        return encode(makeOutgoingMessageSeenEvent(message))
    }

    /**
     * QuickReplyMessage and QuickReplyRequestMessage both go through makeOutgoingQuickReplyEvent;
     * Kotlin picks the overload from the argument's declared type, so a request never gets a
     * quickReplyId.
     */
    override fun makeMqttMessagePayload(message: QuickReplyMessage): String {
        return encode(makeOutgoingQuickReplyEvent(message))
    }

    override fun makeMqttMessagePayload(message: QuickReplyRequestMessage): String {
        return encode(makeOutgoingQuickReplyEvent(message))
    }


    private fun makeOutgoingChatEvent(userTextMessage: UserTextMessage): OutgoingChatDomainEvent {
        // The inner event reuses the message's own id, while the chat id goes one level up into
        // OutgoingChatEvent.
        val outgoingMessageEvent = OutgoingChatMessageEvent(
            id = userTextMessage.id,
            text = userTextMessage.text,
        )
        return makeOutgoingChatDomainEvent(userTextMessage, outgoingMessageEvent)
    }

    private fun makeOutgoingMessageSeenEvent(userSeenMessage: UserSeenMessage): OutgoingChatDomainEvent {
        val outgoingMessageSeenEvent = OutgoingMessageSeenEvent(
            id = userSeenMessage.id,
            seenMessageIds = userSeenMessage.seenMessageIds,
        )
        return makeOutgoingChatDomainEvent(userSeenMessage, outgoingMessageSeenEvent)
    }

    private fun makeOutgoingQuickReplyEvent(quickReplyMessage: QuickReplyMessage): OutgoingChatDomainEvent {
        val outgoingQuickReplyMessageEvent = OutgoingQuickReplyMessageEvent(
            id = quickReplyMessage.id,
            quickReplyId = quickReplyMessage.quickReplySuggestionId,
        )
        return makeOutgoingChatDomainEvent(quickReplyMessage, outgoingQuickReplyMessageEvent)
    }

    /**
     * A quick-reply request carries only its id, with no suggestion id.
     */
    private fun makeOutgoingQuickReplyEvent(quickReplyRequestMessage: QuickReplyRequestMessage): OutgoingChatDomainEvent {
        val outgoingQuickReplyRequestEvent = OutgoingQuickReplyRequestEvent(
            id = quickReplyRequestMessage.id,
        )
        return makeOutgoingChatDomainEvent(quickReplyRequestMessage, outgoingQuickReplyRequestEvent)
    }

    /**
     * From T, only chatId is needed through IdentifiableChatMessage; the type-specific payload
     * arrives already built as outgoingEvent.
     */
    private fun <T : IdentifiableChatMessage> makeOutgoingChatDomainEvent(message: T, outgoingEvent: OutgoingEventBase): OutgoingChatDomainEvent {
        val outgoingChatEvent = OutgoingChatEvent(
            id = message.chatId,
            event = outgoingEvent,
        )

        // eventId is random per call. Encoding the same message twice therefore gives two payloads
        // that differ only in eventId, while the message id stays equal.
        return OutgoingChatDomainEvent(
            eventId = UUID.randomUUID(),
            chat = outgoingChatEvent,
            context = clientContext,
        )
    }

    private fun encode(event: OutgoingChatDomainEvent): String {
        // Uses the explicit serializer of the envelope type, so the output's shape is whatever
        // OutgoingChatDomainEvent and its nested classes declare.
        return json.encodeToString(OutgoingChatDomainEvent.serializer(), event)
    }
}
