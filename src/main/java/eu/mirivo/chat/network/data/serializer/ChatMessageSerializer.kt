/*
 * Narrower form of the chat event selection, limited to message-like events. A "type" of "message"
 * decodes as UserMessageEvent and "service_message" as ServiceMessageEvent, the same strings
 * ChatEventSerializer uses. Every other type, such as "start" or "seen_message", becomes
 * UnknownMessageEvent rather than an error. As with the other selectors, the element must be an
 * object holding "type".
 */
package eu.mirivo.chat.network.data.serializer

import eu.mirivo.chat.network.data.MessageEventBase
import eu.mirivo.chat.network.data.ServiceMessageEvent
import eu.mirivo.chat.network.data.UnknownMessageEvent
import eu.mirivo.chat.network.data.UserMessageEvent
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal object ChatMessageSerializer : JsonContentPolymorphicSerializer<MessageEventBase>(MessageEventBase::class) {

    private const val KEY_TYPE = "type"

    private const val TYPE_MESSAGE = "message"
    private const val TYPE_SERVICE = "service_message"

    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<MessageEventBase> {
        return when (element.jsonObject.getValue(KEY_TYPE).jsonPrimitive.content) {
            TYPE_MESSAGE -> UserMessageEvent.serializer()

            TYPE_SERVICE -> ServiceMessageEvent.serializer()

            else -> UnknownMessageEvent.serializer()
        }
    }
}
