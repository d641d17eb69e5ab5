/*
 * Bundles a chat list with a client status into one pair, list first, both unchanged.
 */
package eu.mirivo.chat.client

import eu.mirivo.chat.data.Chat
import eu.mirivo.chat.data.ClientStatus

internal class ChatsStatusPairing {
    suspend operator fun invoke(
        list: List<Chat>,
        status: ClientStatus,
    ): Pair<List<Chat>, ClientStatus> = list to status
}
