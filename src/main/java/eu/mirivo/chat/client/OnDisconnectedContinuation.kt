/*
 * Resumes onDisconnected. It records the result, sets the sign bit of label while keeping the step
 * bits, and calls the method again with this object as its continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package eu.mirivo.chat.client

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Keeps the suspended state of [DefaultChatClient.onDisconnected] between resumptions.
 */
internal class OnDisconnectedContinuation(
    private val client: DefaultChatClient,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
  var spilledLocal: Any? = null
  var label: Int = 0
  var result: Any? = null

  @Suppress("UNCHECKED_CAST")
  override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    label = label or Int.MIN_VALUE
    return (client::onDisconnected as (Continuation<Any?>) -> Any?).invoke(this)
  }
}
