/*
 * Clears the pending raw messages and then the stored active chat ids of a disposed client. Both
 * steps run in a coroutine launched on the context it is given, so the caller does not wait.
 */
package eu.mirivo.chat.client

import eu.mirivo.chat.storage.ActiveChatIdStorage
import eu.mirivo.chat.storage.PendingRawMessageStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Clears what a disposed client kept across app starts.
 */
interface ChatClientDisposer {
    fun dispose(): Job
}

internal class DefaultChatClientDisposer(
    private val pendingRawMessageStorage: PendingRawMessageStorage,
    private val activeChatIdStorage: ActiveChatIdStorage,
    private val context: CoroutineContext,
) : ChatClientDisposer {

    /**
     * The returned Job lets a caller wait until both storages are cleared.
     */
    override fun dispose(): Job = CoroutineScope(context).launch {
        pendingRawMessageStorage.clear()
        activeChatIdStorage.clear()
    }
}
