/*
 * Declares checking and parsing a ChatPushPayload into a ChatPushMessage; both calls may throw
 * JSONException.
 */
package eu.mirivo.chat.client

import eu.mirivo.chat.data.ChatPushMessage
import org.json.JSONException

interface ChatPushParser {

  @Throws(JSONException::class)
  fun canHandle(payload: ChatPushPayload): Boolean
  @Throws(JSONException::class)
  fun parse(payload: ChatPushPayload): ChatPushMessage
}
