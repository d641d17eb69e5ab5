/*
 * Exposes received chat push messages as a Kotlin flow.
 */
package eu.mirivo.chat.client

import eu.mirivo.chat.data.ChatPushMessage
import kotlinx.coroutines.flow.Flow

interface ChatPushReceiver {

  val receivedPushMessages: Flow<ChatPushMessage>
}
