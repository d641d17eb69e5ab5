/*
 * Chooses how to decode a broker event by reading its top-level "domain" string. Exactly "chat"
 * picks IncomingChatDomainEvent, and any other value picks UnknownDomainEvent. The match is
 * case-sensitive, so "Chat" is unknown. The element must be a JSON object with a "domain"
 * primitive, or selection throws.
 */
package eu.mirivo.chat.network.data.serializer

import eu.mirivo.chat.network.data.BrokerEvent
import eu.mirivo.chat.network.data.IncomingChatDomainEvent
import eu.mirivo.chat.network.data.UnknownDomainEvent
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal object BrokerEventSerializer : JsonContentPolymorphicSerializer<BrokerEvent>(BrokerEvent::class) {

    private const val KEY_DOMAIN = "domain"

    private const val DOMAIN_CHAT = "chat"

    override fun selectDeserializer(element: JsonElement) =
        if (
            element.jsonObject.getValue(KEY_DOMAIN).jsonPrimitive.content == DOMAIN_CHAT
        ) IncomingChatDomainEvent.serializer() else UnknownDomainEvent.serializer()
}
