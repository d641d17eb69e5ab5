/*
 * Serializable chat message event whose text, detected language, translation and sender may be
 * absent, with status defaulting to delivered-to-backend.
 */
package eu.mirivo.chat.network.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and date are required when decoding, and any omitted field takes its default.
 */
@Serializable
@SerialName("message")
public data class UserMessageEvent(
    override val status: MessageStatusNet = MessageStatusNet.DELIVERED_TO_BACKEND,
    override val id: String,
    override val date: Long,
    val text: String? = null,
    @SerialName("detected_language")
    val detectedLanguage: String? = null,
    val translation: TranslationInfoNet? = null,
    override val sender: ChatMessageSender? = null,
) : MessageEventBase()
