/*
 * Factory function named like the interface, so callers write MqttMessageParser(...) and get a
 * DefaultMessageParser; JvmName sets the Java facade class name.
 */
@file:JvmName("MqttMessageParserKt")

package eu.mirivo.chat.network.data.parser

import co.touchlab.kermit.Logger
import eu.mirivo.chat.data.util.MessageDirectionDetector

@Suppress("FunctionName")
internal fun MqttMessageParser(
    messageDirectionDetector: MessageDirectionDetector,
    logger: Logger,
): MqttMessageParser = DefaultMessageParser(messageDirectionDetector, logger)
