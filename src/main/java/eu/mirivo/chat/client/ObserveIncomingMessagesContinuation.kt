/*
 * Resumes observeIncomingMessages by recording the result and calling the method again with this
 * object as its continuation. The label and result fields are public, so the method can read them.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package eu.mirivo.chat.client

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Keeps the suspended state of [DefaultChatClient.observeIncomingMessages] between resumptions.
 */
internal class ObserveIncomingMessagesContinuation(
    private val client: DefaultChatClient,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
  var label: Int = 0
  var result: Any? = null

  @Suppress("UNCHECKED_CAST")
  override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    // Only the sign bit changes here. The lower bits of label, which hold the step, stay intact.
    label = label or Int.MIN_VALUE
    return (client::observeIncomingMessages as (Continuation<Any?>) -> Any?).invoke(this)
  }
}
