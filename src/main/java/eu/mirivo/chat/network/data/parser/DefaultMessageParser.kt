package eu.mirivo.chat.network.data.parser

import co.touchlab.kermit.Logger
import eu.mirivo.chat.client.MessageBox
import eu.mirivo.chat.data.mapper.toDomainModel
import eu.mirivo.chat.data.message.MessageEvent
import eu.mirivo.chat.data.message.UserTextMessage
import eu.mirivo.chat.data.util.MessageDirectionDetector
import eu.mirivo.chat.network.data.BrokerEvent
import eu.mirivo.chat.network.data.EndChatEvent
import eu.mirivo.chat.network.data.IncomingChatDomainEvent
import eu.mirivo.chat.network.data.MqttMessage
import eu.mirivo.chat.network.data.QuickReplySuggestionsEvent
import eu.mirivo.chat.network.data.SeenMessagesEvent
import eu.mirivo.chat.network.data.ServiceMessageEvent
import eu.mirivo.chat.network.data.StartChatEvent
import eu.mirivo.chat.network.data.UnknownChatEvent
import eu.mirivo.chat.network.data.UnknownMessageEvent
import eu.mirivo.chat.network.data.UserMessageEvent
import eu.mirivo.chat.util.Outcome
import eu.mirivo.chat.util.toDateTime
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

internal class DefaultMessageParser(
    private val messageDirectionDetector: MessageDirectionDetector,
    private val logger: Logger,
) : MqttMessageParser {

    /**
     * Same Json instance that DefaultMqttChatMessageEncoder uses, so incoming and outgoing
     * payloads share one configuration.
     */
    private val json: Json = chatJsonParser

    override fun parseMessage(message: MqttMessage): Outcome<MessageBox, MessageParserError> {
        val brokerEvent = try {
            json.decodeFromString(BrokerEvent.serializer(), message.payloadAsString)
        } catch (exception: SerializationException) {
            return Outcome.Failure(MessageParserError.InvalidMqttMessage(exception))
        }

        // A broker event of any other subtype ends here as UnknownMqttEvent, and its chat content
        // is never inspected.
        return if (brokerEvent !is IncomingChatDomainEvent) {
            Outcome.Failure(MessageParserError.UnknownMqttEvent)
        } else {
            buildMessageEvent(brokerEvent)
        }
    }

    private fun buildMessageEvent(brokerEvent: IncomingChatDomainEvent): Outcome<MessageBox, MessageParserError> {
        val event = brokerEvent.chat.event
        val id = brokerEvent.chat.id

        // The date is converted before the type switch, so this runs for unknown events too, even
        // though their result is then discarded.
        val eventTime = event.date.toDateTime()

        val messageEvent = when (event) {
            is StartChatEvent -> buildStartMessageEventFrom(event, id)

            is EndChatEvent -> buildEndMessageEventFrom(event)

            is UserMessageEvent -> buildUserMessageEventFrom(event, id)

            is QuickReplySuggestionsEvent -> buildQuickReplyEventFrom(event)

            is SeenMessagesEvent -> buildSeenMessageEventFrom(event)

            is ServiceMessageEvent -> buildServiceMessageEventFrom(event, id)

            is UnknownChatEvent,
            is UnknownMessageEvent,
            -> {
                // Unknown chat events and unknown message events are treated alike: they are
                // logged at info level and reported as UnknownChatEvent rather than
                // InvalidMqttMessage.
                logger.i { "Received an unknown chat event: $event" }
                return Outcome.Failure(MessageParserError.UnknownChatEvent)
            }
        } ?: return Outcome.Failure(MessageParserError.InvalidMqttMessage())

        val chatMessage = MessageBox(
            chatId = id,
            event = messageEvent,
            datetime = eventTime,
        )

        return Outcome.Success(chatMessage)
    }

    private fun buildServiceMessageEventFrom(
        chatEvent: ServiceMessageEvent,
        chatId: String,
    ): MessageEvent.Message.Service {
        return MessageEvent.Message.Service(serviceMessage = chatEvent.toDomainModel(chatId = chatId))
    }

    private fun buildSeenMessageEventFrom(chatEvent: SeenMessagesEvent): MessageEvent? {
        // A seen event whose sender or sender id is null yields null, which buildMessageEvent
        // reports as InvalidMqttMessage with no cause.
        val senderId = chatEvent.sender?.id ?: return null
        return MessageEvent.LifeCycle.MessageSeen(
            seenMessagesIds = chatEvent.seenMessageIds,
            senderId = senderId,
        )
    }

    private fun buildQuickReplyEventFrom(chatEvent: QuickReplySuggestionsEvent): MessageEvent.QuickReply {
        val suggestions = chatEvent.suggestions.map { it.toDomainModel() }
        return MessageEvent.QuickReply(suggestions = suggestions)
    }

    private fun buildUserMessageEventFrom(chatEvent: UserMessageEvent, chatId: String): MessageEvent? {
        // Only a UserTextMessage result becomes a TextMessage event; any other user message type
        // maps to null and so fails the whole parse.
        val userMessage = chatEvent.toDomainModel(chatId = chatId, messageDirectionDetector = messageDirectionDetector)

        return when (userMessage) {
            is UserTextMessage -> {
                MessageEvent.Message.TextMessage(userMessage)
            }

            else -> null
        }
    }

    private fun buildEndMessageEventFrom(endChatEvent: EndChatEvent): MessageEvent.LifeCycle.Finish {
        return MessageEvent.LifeCycle.Finish(endChatEvent.toDomainModel())
    }

    private fun buildStartMessageEventFrom(startChatEvent: StartChatEvent, chatId: String): MessageEvent.LifeCycle.Start {
        return MessageEvent.LifeCycle.Start(startChatEvent.toDomainModel(chatId))
    }
}
