/*
 * Contract for producing MQTT payload strings from outgoing user messages, with one overload per
 * message type, so the format is chosen at compile time without any runtime type check.
 */
package eu.mirivo.chat.network.data.serializer

import eu.mirivo.chat.data.message.QuickReplyMessage
import eu.mirivo.chat.data.message.QuickReplyRequestMessage
import eu.mirivo.chat.data.message.UserSeenMessage
import eu.mirivo.chat.data.message.UserTextMessage

interface MqttChatMessageEncoder {
    fun makeMqttMessagePayload(message: UserTextMessage): String
    fun makeMqttMessagePayload(message: UserSeenMessage): String
    fun makeMqttMessagePayload(message: QuickReplyMessage): String
    fun makeMqttMessagePayload(message: QuickReplyRequestMessage): String
}
