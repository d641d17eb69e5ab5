package eu.mirivo.chat.data

/**
 * A chat of the authenticated user, as the chat list shows it.
 */
data class Chat(
    val id: String,
    val title: String,
    val description: String,
    val thumbnailUrl: String?,
    val orderId: String?,
    val status: ChatStatus,
)
