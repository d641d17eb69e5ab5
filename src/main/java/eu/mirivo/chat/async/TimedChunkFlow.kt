package eu.mirivo.chat.async

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Groups source values into lists and emits at most one list per periodMs; values arriving between
 * samples share one chunk.
 */
internal class TimedChunkFlow<T>(
    sourceFlow: Flow<T>,
    periodMs: Long,
) : Flow<List<T>> {

    private val chunkLock = Mutex()
    private var chunk = mutableListOf<T>()

    // Accumulates source values and emits the current chunk at most once per period, then starts a new chunk
    private val resultFlow = flow {
        sourceFlow.collect {
            // The lock keeps the add and the reset below from interleaving, so no value is lost
            // when a chunk is swapped out.
            val result = chunkLock.withLock {
                chunk.add(it)
                chunk
            }
            // The same list object is emitted repeatedly; sample keeps only the latest, which
            // holds every value since the last reset.
            emit(result)
        }
    }.sample(periodMs)
        .onEach {
            // Starts a fresh list after each sampled emission, so the emitted list is no longer
            // mutated.
            chunkLock.withLock {
                chunk = mutableListOf()
            }
        }

    override suspend fun collect(collector: FlowCollector<List<T>>) {
        resultFlow.collect(collector)
    }
}
