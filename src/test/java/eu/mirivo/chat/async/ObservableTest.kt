/*
 * Checks the flow helpers under Robolectric. An observed state flow should hand each value to its
 * callback on the main looper and stop after cancel. timedChunk should group emitted values into
 * one list per period. stateIn and shareIn should accept a CoroutineRunner where a scope would go.
 * Main-looper work runs only when the shadow looper is idled, so each step's callbacks have run
 * before the next value is set.
 */
package eu.mirivo.chat.async

import android.os.Looper
import eu.mirivo.chat.util.CoroutineRunner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ObservableTest {

    /**
     * Runs the tasks queued on the paused Robolectric main looper, so callbacks posted there take
     * effect before the assertions.
     */
    private fun idleMainLooper() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun observeDeliversOnTheMainThreadUntilCancelled() {
        val origin = MutableStateFlow(1)
        val seen = mutableListOf<Pair<Int, Boolean>>()
        // Each entry pairs the delivered value with whether the callback ran on the main looper.
        val cancellable = ObservableStateFlow(origin).observe { seen += it to (Looper.myLooper() == Looper.getMainLooper()) }
        idleMainLooper()
        origin.value = 2
        idleMainLooper()
        cancellable.cancel()
        // This value is set after cancel, so the expected list ends at 2.
        origin.value = 3
        idleMainLooper()
        assertEquals(listOf(1 to true, 2 to true), seen)
    }

    @Test
    fun timedChunkBatchesTheValuesOfEachPeriod() = runBlocking {
        val chunks = flow {
            emit(1)
            emit(2)
            // With a 200 ms period, 1 and 2 close the first period together and 3 falls into a
            // later one; the expected result also holds no empty list for the quiet periods.
            delay(300)
            emit(3)
            delay(300)
        }.timedChunk(200).toList()
        assertEquals(listOf(listOf(1, 2), listOf(3)), chunks)
    }

    @Test
    fun timedChunkDeliversAValueArrivingAsThePeriodEndsOnce() = runBlocking {
        // Holds the thread past the period's end (200) and the second value (300), so the period's
        // end is taken first and the value arrives before the chunk is handed on.
        launch { delay(100); Thread.sleep(400) }
        val chunks = flow {
            emit(1)
            delay(300)
            emit(2)
            delay(500)
        }.timedChunk(200).toList()
        // Both values are expected in the single chunk, with 2 neither lost nor repeated in a
        // second list.
        assertEquals(listOf(listOf(1, 2)), chunks)
    }

    @Test
    fun stateInAndShareInRunInTheRunnersScope() = runBlocking {
        val scope = CoroutineScope(Dispatchers.Default)
        val runner = CoroutineRunner(scope)
        // Eagerly starts collecting at once, so the state may still read 0 or 1; first waits until
        // it reaches 2.
        val state = flowOf(1, 2).stateIn(runner, SharingStarted.Eagerly, 0)
        val shared = flowOf("a").shareIn(runner, SharingStarted.Eagerly, replay = 1)
        assertEquals(2, state.first { it == 2 })
        assertEquals("a", shared.first())
        // The eager sharing keeps running in this scope until it is cancelled here.
        scope.cancel()
    }
}
