/*
 * Builds the internal message direction detector from a chat configuration.
 */
package eu.mirivo.chat.data.util

import eu.mirivo.chat.network.data.ChatConfig

internal fun MessageDirectionDetector(chatConfig: ChatConfig): MessageDirectionDetector {
    return MessageDirectionDetectorImpl(chatConfig)
}
