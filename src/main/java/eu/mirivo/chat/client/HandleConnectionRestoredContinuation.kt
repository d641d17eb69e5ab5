/*
 * Resumes handleConnectionRestored by storing the result and calling the method again, passing
 * this object as its continuation. Its open fields give the method somewhere to keep state.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package eu.mirivo.chat.client

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Keeps the suspended state of [DefaultChatClient.handleConnectionRestored] between resumptions.
 */
internal class HandleConnectionRestoredContinuation(
    private val client: DefaultChatClient,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
  var spilledLocal: Any? = null
  var label: Int = 0
  var result: Any? = null

  @Suppress("UNCHECKED_CAST")
  override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    // OR-ing with Int.MIN_VALUE sets only the sign bit, so the step number in the lower bits is
    // kept. For example, label 2 becomes Int.MIN_VALUE + 2.
    label = label or Int.MIN_VALUE
    return (client::handleConnectionRestored as (Continuation<Any?>) -> Any?).invoke(this)
  }
}
