/*
 * Picks the concrete chat event class from the "type" string of a JSON object, so that one field
 * decides which serializer reads the rest. Each of the six known values maps to one event class.
 * Anything else, including the same word in a different case, decodes as UnknownChatEvent instead
 * of failing, and DefaultMessageParser then reports it as an unknown event. A missing "type" key
 * or a non-object element makes getValue or jsonObject throw rather than fall back.
 */
package eu.mirivo.chat.network.data.serializer

import eu.mirivo.chat.network.data.EndChatEvent
import eu.mirivo.chat.network.data.EventBase
import eu.mirivo.chat.network.data.QuickReplySuggestionsEvent
import eu.mirivo.chat.network.data.SeenMessagesEvent
import eu.mirivo.chat.network.data.ServiceMessageEvent
import eu.mirivo.chat.network.data.StartChatEvent
import eu.mirivo.chat.network.data.UnknownChatEvent
import eu.mirivo.chat.network.data.UserMessageEvent
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal object ChatEventSerializer : JsonContentPolymorphicSerializer<EventBase>(EventBase::class) {

    private const val KEY_TYPE = "type"

    private const val TYPE_START_CHAT_EVENT = "start"
    private const val TYPE_END_CHAT_EVENT = "finish"
    private const val TYPE_MESSAGE = "message"
    private const val TYPE_SERVICE = "service_message"
    private const val TYPE_SEEN_MESSAGE = "seen_message"
    private const val TYPE_QUICK_REPLY_SUGGESTION = "quick_reply_suggestions"

    /**
     * jsonPrimitive.content is the raw text, so a numeric type or a JSON null becomes its literal
     * text and lands in the else branch.
     */
    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<EventBase> =
        when (element.jsonObject.getValue(KEY_TYPE).jsonPrimitive.content) {
            TYPE_QUICK_REPLY_SUGGESTION -> QuickReplySuggestionsEvent.serializer()

            TYPE_END_CHAT_EVENT -> EndChatEvent.serializer()

            TYPE_START_CHAT_EVENT -> StartChatEvent.serializer()

            TYPE_SERVICE -> ServiceMessageEvent.serializer()

            TYPE_SEEN_MESSAGE -> SeenMessagesEvent.serializer()

            TYPE_MESSAGE -> UserMessageEvent.serializer()

            else -> UnknownChatEvent.serializer()
        }
}
