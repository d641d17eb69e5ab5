/*
 * A suggested reply the user may choose, identified by its id.
 */
package eu.mirivo.chat.data

data class QuickReplySuggestion(
    val id: String,
    val text: String,
)
