/*
 * Random UUID strings from the JVM, used for unique keys.
 */
package eu.mirivo.chat.util

object UUID {
    fun randomUUID(): String = java.util.UUID.randomUUID().toString()
}
