/*
 * Declares what one chat exposes for observation: messages and available quick replies as list
 * state flows, unread count and status as state flows, and content change events as a plain flow;
 * ChatManager adds the sending actions.
 */
package eu.mirivo.chat.client

import eu.mirivo.chat.async.ObservableFlow
import eu.mirivo.chat.async.ObservableStateFlow
import eu.mirivo.chat.async.ObservableStateFlowOfLists
import eu.mirivo.chat.data.ChatStatus
import eu.mirivo.chat.data.ContentChangeEvent
import eu.mirivo.chat.data.QuickReplySuggestion
import eu.mirivo.chat.data.message.ChatMessage

interface ChatObserver {

  val messagesFlow: ObservableStateFlowOfLists<ChatMessage>

  val availableQuickRepliesFlow: ObservableStateFlowOfLists<QuickReplySuggestion>

  val unreadMessagesCountFlow: ObservableStateFlow<Int>

  val chatStatusFlow: ObservableStateFlow<ChatStatus>

  val contentChangeFlow: ObservableFlow<ContentChangeEvent>
}
