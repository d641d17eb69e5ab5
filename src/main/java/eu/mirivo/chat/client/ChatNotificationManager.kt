/*
 * Exposes one flow of push messages to show as notifications and one of strings for notifications
 * to dismiss.
 */
package eu.mirivo.chat.client

import eu.mirivo.chat.async.ObservableFlow
import eu.mirivo.chat.data.ChatPushMessage

interface ChatNotificationManager {

  val showNotificationFlow: ObservableFlow<ChatPushMessage>

  val dismissNotificationFlow: ObservableFlow<String>
}
