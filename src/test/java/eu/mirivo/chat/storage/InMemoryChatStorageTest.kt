/*
 * Exercises InMemoryChatStorage. The tests cover how updateMessage chooses insert, change, ignore
 * or failure, and that messages come back sorted by date. They also check that batch updates merge
 * with stored messages, and that chat and message changes appear in the observer's state flows.
 * JUnit builds a new instance per test method, so each test starts with an empty storage.
 */
package eu.mirivo.chat.storage

import co.touchlab.kermit.Logger
import co.touchlab.kermit.StaticConfig
import eu.mirivo.chat.data.Chat
import eu.mirivo.chat.data.ChatStatus
import eu.mirivo.chat.data.message.MessageSender
import eu.mirivo.chat.data.message.MessageStatus
import eu.mirivo.chat.data.message.MessageStatus.DELIVERED
import eu.mirivo.chat.data.message.MessageStatus.SEEN
import eu.mirivo.chat.data.message.MessageStatus.SENT
import eu.mirivo.chat.data.message.UserTextMessage
import eu.mirivo.chat.storage.data.MessageUpdateResult
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Test

class InMemoryChatStorageTest {
    private val storage = InMemoryChatStorage(ChatStorageChangeDispatcher(), Logger(StaticConfig(), "test"))

    /**
     * Builds a message at 10:minute on 1 January 2024; only id, status, minute and chat vary, so
     * equal arguments give equal messages.
     */
    private fun msg(id: String, status: MessageStatus = SENT, minute: Int = 0, chatId: String = "c1") =
        UserTextMessage(
            id, chatId, LocalDateTime(2024, 1, 1, 10, minute), status, "t", false,
            MessageSender("s", "S"), detectedLanguage = null, translation = null,
        )

    @Test
    fun statusPriorityDecidesChangeOrIgnore() = runBlocking {
        // Status order as expected here: DELIVERED to SEEN is a change, while SEEN back to SENT
        // and SEEN again are both ignored.
        assertEquals(MessageUpdateResult.INSERTED, storage.updateMessage(msg("m1", DELIVERED)))
        assertEquals(MessageUpdateResult.CHANGED, storage.updateMessage(msg("m1", SEEN)))
        assertEquals(MessageUpdateResult.IGNORED, storage.updateMessage(msg("m1", SENT)))
        assertEquals(MessageUpdateResult.IGNORED, storage.updateMessage(msg("m1", SEEN)))
        // The ignored updates leave the stored message at SEEN.
        assertEquals(msg("m1", SEEN), storage.getMessage("m1"))
    }

    @Test
    fun sameIdUnderAnotherChatFails() = runBlocking {
        storage.updateMessage(msg("m1"))
        // An id already used in c1 is refused for c2, and neither chat changes.
        assertEquals(MessageUpdateResult.FAILED, storage.updateMessage(msg("m1", SEEN, chatId = "c2")))
        assertEquals(msg("m1"), storage.getMessage("m1"))
        assertEquals(emptyList<Any>(), storage.getMessages("c2"))
    }

    @Test
    fun messagesComeInDateOrderWhateverTheInsertionOrder() = runBlocking {
        // Inserted as b, c, a with minutes 2, 3 and 1; they must read back as a, b, c.
        listOf(msg("b", minute = 2), msg("c", minute = 3), msg("a", minute = 1)).forEach { storage.updateMessage(it) }
        assertEquals(listOf("a", "b", "c"), storage.getMessages("c1").map { it.id })
    }

    @Test
    fun batchMergesSortsAndReportsToObserver() = runBlocking {
        storage.updateMessage(msg("b", minute = 2))
        // The batch adds c and a and raises b to SEEN; the result comes back sorted, and the
        // observer's map holds the same list.
        storage.updateMessagesAsBatch("c1", listOf(msg("c", minute = 3), msg("b", SEEN, 2), msg("a", minute = 1)))
        val expected = listOf(msg("a", minute = 1), msg("b", SEEN, 2), msg("c", minute = 3))
        assertEquals(expected, storage.getMessages("c1"))
        assertEquals(expected, storage.observer.messagesByChat.value["c1"])
    }

    @Test
    fun chatDetailsInsertAndUpdateReachObserver() = runBlocking {
        val chat = Chat("c1", "T", "D", thumbnailUrl = null, orderId = null, status = ChatStatus.ACTIVE)
        val other = chat.copy(id = "c2")
        storage.updateChatDetails(chat)
        storage.updateChatDetails(other)
        // Chats keep insertion order.
        assertEquals(listOf(chat, other), storage.observer.chats.value)
        val finished = chat.copy(status = ChatStatus.FINISHED)
        storage.updateChatDetails(finished)
        // The update replaces c1 in place rather than moving it behind c2.
        assertEquals(listOf(finished, other), storage.observer.chats.value)
    }

    @Test
    fun removingAChatClearsItsMessagesForObservers() = runBlocking {
        storage.updateChatDetails(Chat("c1", "T", "D", thumbnailUrl = null, orderId = null, status = ChatStatus.ACTIVE))
        storage.updateMessage(msg("m1"))
        storage.removeChatDetails("c1")
        assertEquals(null, storage.getMessage("m1"))
        // The observer keeps an empty list under c1 rather than dropping the key, since null would
        // not equal the empty list.
        assertEquals(emptyList<Any>(), storage.observer.messagesByChat.value["c1"])
    }
}
