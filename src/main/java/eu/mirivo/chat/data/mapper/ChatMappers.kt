/*
 * Maps network models of chat events, details and messages to domain models. Timestamps go through
 * toDateTime, and network statuses collapse onto the domain's status scale. Nested network types
 * are mapped by their own mappers in the same place, so a caller only supplies what the network
 * model lacks, such as the chat id or status.
 */
package eu.mirivo.chat.data.mapper

import eu.mirivo.chat.data.Chat
import eu.mirivo.chat.data.ChatStatus
import eu.mirivo.chat.data.QuickReplySuggestion
import eu.mirivo.chat.data.message.AttributionInfo
import eu.mirivo.chat.data.message.MessageSender
import eu.mirivo.chat.data.message.MessageStatus
import eu.mirivo.chat.data.message.ServiceTextMessage
import eu.mirivo.chat.data.message.TranslationInfo
import eu.mirivo.chat.data.message.UserMessage
import eu.mirivo.chat.data.message.UserTextMessage
import eu.mirivo.chat.data.util.MessageDirectionDetector
import eu.mirivo.chat.network.data.ChatDetailsNet
import eu.mirivo.chat.network.data.ChatMessageSender
import eu.mirivo.chat.network.data.EndChatEvent
import eu.mirivo.chat.network.data.MessageStatusNet
import eu.mirivo.chat.network.data.QuickReplySuggestionNet
import eu.mirivo.chat.network.data.ServiceMessageEvent
import eu.mirivo.chat.network.data.StartChatEvent
import eu.mirivo.chat.network.data.TranslationInfoNet
import eu.mirivo.chat.network.data.UserMessageEvent
import eu.mirivo.chat.util.toDateTime
import kotlinx.datetime.LocalDateTime

/**
 * A start event always yields an ACTIVE chat; the chat id is supplied by the caller.
 */
internal fun StartChatEvent.toDomainModel(chatId: String): Chat = Chat(
    id = chatId,
    title = title,
    description = description,
    thumbnailUrl = thumbnailURL,
    orderId = orderHandle.id,
    status = ChatStatus.ACTIVE,
)

/**
 * The details carry no status, so the caller chooses it: ACTIVE for the active list, and FINISHED
 * when the history holds an end event. A missing order handle gives a null orderId.
 */
internal fun ChatDetailsNet.toDomainModel(status: ChatStatus): Chat = Chat(
    id = id,
    title = title,
    description = description,
    thumbnailUrl = thumbnailURL,
    orderId = orderHandle?.id,
    status = status,
)

/**
 * An end event maps to just its timestamp.
 */
internal fun EndChatEvent.toDomainModel(): LocalDateTime = date.toDateTime()

internal fun QuickReplySuggestionNet.toDomainModel(): QuickReplySuggestion = QuickReplySuggestion(id = id, text = text)

/**
 * SENDING and FAILED have no network counterpart, so any mapped message is at least SENT, which
 * has priority 2.
 */
internal fun MessageStatusNet.toDomainModel(): MessageStatus = when (this) {
    MessageStatusNet.DELIVERED_TO_BACKEND -> MessageStatus.SENT
    MessageStatusNet.DELIVERED_TO_RECIPIENT -> MessageStatus.DELIVERED
    MessageStatusNet.SEEN -> MessageStatus.SEEN
}

/**
 * Service events become text service messages; isSilent is false when the JSON omits it.
 */
internal fun ServiceMessageEvent.toDomainModel(chatId: String): ServiceTextMessage = ServiceTextMessage(
    id = id,
    chatId = chatId,
    date = date.toDateTime(),
    status = status.toDomainModel(),
    text = text,
    isSilent = isSilent,
)

/**
 * A message without text has no user message form, so it maps to null.
 */
internal fun UserMessageEvent.toDomainModel(
    chatId: String,
    messageDirectionDetector: MessageDirectionDetector,
): UserMessage? = text?.let {
    // The detector decides the direction from the raw event. A missing sender becomes a sender
    // with empty id and name rather than null.
    UserTextMessage(
        id = id,
        chatId = chatId,
        date = date.toDateTime(),
        status = status.toDomainModel(),
        text = it,
        isOutgoing = messageDirectionDetector.isOutgoing(this),
        sender = sender?.toDomainModel() ?: MessageSender(id = "", name = ""),
        detectedLanguage = detectedLanguage,
        translation = translation?.toDomainModel(),
    )
}

internal fun ChatMessageSender.toDomainModel(): MessageSender = MessageSender(id = id, name = name)

internal fun TranslationInfoNet.toDomainModel(): TranslationInfo =
    TranslationInfo(text = text, attribution = AttributionInfo(text = attribution.text))
