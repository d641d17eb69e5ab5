/*
 * Turns a chat-list and status pair into a flow emitting each chat in list order, discarding the
 * status.
 */
package eu.mirivo.chat.client

import eu.mirivo.chat.data.Chat
import eu.mirivo.chat.data.ClientStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

internal class ChatsFlowMapper {

    suspend operator fun invoke(chats: Pair<List<Chat>, ClientStatus>): Flow<Chat> = chats.first.asFlow()

}
