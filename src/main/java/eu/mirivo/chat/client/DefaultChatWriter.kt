/*
 * Carries out one chat's user actions. Each action builds an outgoing event with a fresh id,
 * encodes it and publishes it with QoS AT_LEAST_ONCE to the configured outgoing topic. Text
 * messages and read marks are written to the storage before publishing, while lifecycle events
 * only touch the storage. A failed publish is logged, and a text message whose publish failed is
 * stored as FAILED.
 */
package eu.mirivo.chat.client

import co.touchlab.kermit.Logger
import eu.mirivo.chat.data.ChatStatus
import eu.mirivo.chat.data.message.MessageEvent
import eu.mirivo.chat.data.message.MessageStatus
import eu.mirivo.chat.data.message.QuickReplyMessage
import eu.mirivo.chat.data.message.QuickReplyRequestMessage
import eu.mirivo.chat.data.message.UserSeenMessage
import eu.mirivo.chat.data.message.UserTextMessage
import eu.mirivo.chat.data.message.withStatus
import eu.mirivo.chat.network.data.ChatConfig
import eu.mirivo.chat.network.data.MqttMessage
import eu.mirivo.chat.network.data.QoS
import eu.mirivo.chat.network.data.serializer.MqttChatMessageEncoder
import eu.mirivo.chat.network.engine.MqttClient
import eu.mirivo.chat.network.engine.PublishingEvent
import eu.mirivo.chat.storage.ChatStorage
import eu.mirivo.chat.util.UUID
import eu.mirivo.chat.util.now

/**
 * Publishes one chat's outgoing events to the user's outgoing topic and keeps the storage in step.
 */
internal class DefaultChatWriter(
    private val chatId: String,
    private val mqttClient: MqttClient,
    private val encoder: MqttChatMessageEncoder,
    private val chatStorage: ChatStorage,
    private val chatConfig: ChatConfig,
    private val logger: Logger,
) : ChatWriter {

    override suspend fun sendMessage(text: String) {
        val message = UserTextMessage(
            id = UUID.randomUUID(),
            chatId = chatId,
            date = now(),
            status = MessageStatus.SENDING,
            text = text,
            isOutgoing = true,
            sender = chatConfig.authenticatedUser.toMessageSender(),
            detectedLanguage = null,
            translation = null,
        )
        // Stored as SENDING before the publish, then overwritten under the same id as SENT or
        // FAILED. For example, a publish that returns any non-Success event leaves the message
        // FAILED.
        chatStorage.updateMessage(message)
        val sent = publish(encoder.makeMqttMessagePayload(message)) is PublishingEvent.Success
        chatStorage.updateMessage(message.copy(status = if (sent) MessageStatus.SENT else MessageStatus.FAILED))
    }

    override suspend fun sendQuickReply(id: String) {
        publish(encoder.makeMqttMessagePayload(QuickReplyMessage(UUID.randomUUID(), chatId, id)))
    }

    override suspend fun markMessagesAsRead(messageIds: List<String>) {
        // The storage is updated before the publish, so a failed publish only logs and the
        // messages stay SEEN locally.
        chatStorage.updateMessagesStatus(messageIds, MessageStatus.SEEN)
        publish(encoder.makeMqttMessagePayload(UserSeenMessage(UUID.randomUUID(), chatId, messageIds)))
    }

    override suspend fun requestQuickReplySuggestions() {
        publish(encoder.makeMqttMessagePayload(QuickReplyRequestMessage(UUID.randomUUID(), chatId)))
    }

    override suspend fun startChat(event: MessageEvent.LifeCycle.Start) {
        chatStorage.updateChatDetails(event.chat)
    }

    override suspend fun endChat(event: MessageEvent.LifeCycle.Finish) {
        // A chat the storage does not hold is left alone, since there is nothing to mark FINISHED.
        chatStorage.getChat(chatId)?.let { chatStorage.updateChatDetails(it.copy(status = ChatStatus.FINISHED)) }
    }

    override suspend fun updateMessagesStateAsRead(messageIds: List<String>) = markMessagesAsRead(messageIds)

    /**
     * Returns the publish result so that sendMessage can pick the stored status. The other callers
     * ignore it.
     */
    private suspend fun publish(payload: String): PublishingEvent =
        mqttClient.publish(MqttMessage(chatConfig.outgoingTopic, payload), QoS.AT_LEAST_ONCE).also {
            if (it !is PublishingEvent.Success) logger.w { "Publishing to chat $chatId failed: $it" }
        }
}

/**
 * Raises the stored messages with these ids to [status]; the storage keeps a higher one.
 */
internal suspend fun ChatStorage.updateMessagesStatus(messageIds: List<String>, status: MessageStatus) {
    // Looks up and updates each id in turn, skipping ids the storage does not hold.
    messageIds.forEach { id -> getMessage(id)?.let { updateMessage(it.withStatus(status)) } }
}
