/*
 * Decides from a raw network event whether the user sent it.
 */
package eu.mirivo.chat.data.util

import eu.mirivo.chat.network.data.MessageEventBase

interface MessageDirectionDetector {
    fun isOutgoing(message: MessageEventBase): Boolean
}
