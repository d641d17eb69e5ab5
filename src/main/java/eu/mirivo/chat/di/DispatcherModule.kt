/*
 * Registers coroutine dispatchers under DispatcherType qualifiers. MAIN, DEFAULT and MQTT are
 * singletons, so all MQTT work shares one dedicated thread.
 */
package eu.mirivo.chat.di

import kotlinx.atomicfu.atomic
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.newSingleThreadContext

import org.koin.core.qualifier.named
import org.koin.dsl.module

internal val dispatcherModule = module {
    single<CoroutineDispatcher>(named(DispatcherType.MAIN)) { Dispatchers.Main }
    single<CoroutineDispatcher>(named(DispatcherType.DEFAULT)) { Dispatchers.Default }
    single<CoroutineDispatcher>(named(DispatcherType.MQTT)) { newSingleThreadContext("MqttWorker") }
    val singleWorkerCounter = atomic(0)
    // Each injection starts a new thread, numbered by the shared counter, e.g. SingleWorker-1,
    // then SingleWorker-2.
    factory<CoroutineDispatcher>(named(DispatcherType.SINGLE)) {
        newSingleThreadContext("SingleWorker-${singleWorkerCounter.incrementAndGet()}")
    }
}
