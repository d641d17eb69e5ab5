/*
 * Groups a flow's values into lists, emitted at most once per period.
 */
@file:JvmName("TimedChunkFlowKt")

package eu.mirivo.chat.async

import kotlinx.coroutines.flow.Flow

fun <T> Flow<T>.timedChunk(periodMs: Long): Flow<List<T>> = TimedChunkFlow(sourceFlow = this, periodMs)
