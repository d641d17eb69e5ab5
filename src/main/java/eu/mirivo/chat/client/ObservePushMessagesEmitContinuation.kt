/*
 * Resumes ChatPushMessageCollector.emit. It stores the result, flags label and calls emit again,
 * and the two pending fields are left open for emit to hold values across a suspension.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package eu.mirivo.chat.client

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Keeps the suspended state of [ChatPushMessageCollector.emit] between resumptions.
 */
internal class ObservePushMessagesEmitContinuation(
    private val collector: ChatPushMessageCollector,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
  var pendingMessage: Any? = null
  var pendingManager: Any? = null
  var label: Int = 0
  var result: Any? = null

  @Suppress("UNCHECKED_CAST")
  override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    label = label or Int.MIN_VALUE
    // The cast treats the suspending emit as a plain two-argument function, with the continuation
    // as the second argument. Null is passed in place of the message.
    return (collector::emit as (Any?, Continuation<Any?>) -> Any?).invoke(null, this)
  }
}
