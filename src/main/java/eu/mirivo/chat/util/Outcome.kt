/*
 * Result of an operation, holding either a success value or an error value.
 */
package eu.mirivo.chat.util

sealed class Outcome<out S, out E> {
    data class Success<out S>(val value: S) : Outcome<S, Nothing>()

    data class Failure<out E>(val error: E) : Outcome<Nothing, E>()
}
