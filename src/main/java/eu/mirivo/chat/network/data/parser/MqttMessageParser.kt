/*
 * Contract for turning one MQTT message into either a MessageBox or a MessageParserError outcome.
 */
package eu.mirivo.chat.network.data.parser

import eu.mirivo.chat.client.MessageBox
import eu.mirivo.chat.network.data.MqttMessage
import eu.mirivo.chat.util.Outcome

internal interface MqttMessageParser {
    fun parseMessage(message: MqttMessage): Outcome<MessageBox, MessageParserError>
}
