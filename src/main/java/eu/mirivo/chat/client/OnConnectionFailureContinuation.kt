/*
 * Resumes onConnectionFailure. It keeps the result, sets the sign bit of label without touching
 * the lower step bits, and calls the method again with this object as its continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package eu.mirivo.chat.client

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Keeps the suspended state of [DefaultChatClient.onConnectionFailure] between resumptions.
 */
internal class OnConnectionFailureContinuation(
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
    // The cast gives the suspending method its continuation as a second argument. Null stands in
    // for its first parameter.
    return (client::onConnectionFailure as (Any?, Continuation<Any?>) -> Any?).invoke(null, this)
  }
}
