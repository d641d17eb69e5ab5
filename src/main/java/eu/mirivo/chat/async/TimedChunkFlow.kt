package eu.mirivo.chat.async

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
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
            // sample keeps only the latest emission, which only tells that values have arrived;
            // the chunk itself is taken below.
            emit(result)
        }
    }.sample(periodMs)
        .map {
            // Takes the current chunk and starts a fresh list in one step, so the emitted list is
            // no longer mutated, and a value that arrives after sample fired is delivered once.
            chunkLock.withLock {
                chunk.also { chunk = mutableListOf() }
            }
        }
        // Such a late value's own emission then finds an empty chunk, which is not passed on.
        .filter { it.isNotEmpty() }

    override suspend fun collect(collector: FlowCollector<List<T>>) {
        resultFlow.collect(collector)
    }
}
