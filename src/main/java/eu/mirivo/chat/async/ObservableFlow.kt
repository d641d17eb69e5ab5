/*
 * Joins callback observation with Flow, so one object serves both coroutine collectors and
 * callbacks.
 */
package eu.mirivo.chat.async

import kotlinx.coroutines.flow.Flow

abstract class ObservableFlow<out T>: Observable<T>(), Flow<T>
