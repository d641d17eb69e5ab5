/*
 * Builds a ChatClientDisposer as a DefaultChatClientDisposer from the two storages and a coroutine
 * context.
 */
@file:JvmName("ChatClientDisposerKt")

package eu.mirivo.chat.client

import eu.mirivo.chat.storage.ActiveChatIdStorage
import eu.mirivo.chat.storage.PendingRawMessageStorage
import kotlin.coroutines.CoroutineContext

/**
 * Named like the interface, so callers create one as if calling a constructor.
 */
fun ChatClientDisposer(
  pendingRawMessageStorage: PendingRawMessageStorage,
  activeChatIdStorage: ActiveChatIdStorage,
  context: CoroutineContext,
): ChatClientDisposer = DefaultChatClientDisposer(pendingRawMessageStorage, activeChatIdStorage, context)
