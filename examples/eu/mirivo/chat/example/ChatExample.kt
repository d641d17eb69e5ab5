package eu.mirivo.chat.example

import eu.mirivo.chat.ChatCore
import eu.mirivo.chat.data.connection.ChatConnectionSettings
import eu.mirivo.chat.data.connection.ChatUser
import eu.mirivo.chat.data.connection.UserType
import eu.mirivo.chat.data.message.TextMessage
import eu.mirivo.chat.data.message.UserMessage
import eu.mirivo.chat.network.CredentialsProvider
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.system.exitProcess

/**
 * Uses the SDK as an app would, against the chat server stand-in: prints the status and the
 * chats, opens the chat it is given, prints that chat's messages as they change, sends the text
 * it is given and marks the messages read.
 *
 * Arguments: userId chatId text [mqttPort httpPort seconds]
 */
fun main(args: Array<String>): Unit = runBlocking {
    // Destructuring needs at least three arguments. With fewer, it throws before anything starts.
    val (userId, chatId, text) = args
    val mqttPort = args.getOrElse(3) { "1883" }
    val httpPort = args.getOrElse(4) { "8080" }
    ChatCore.start(
        ChatConnectionSettings(
            brokerUrl = "tcp://127.0.0.1:$mqttPort",
            apiBaseUrl = "http://127.0.0.1:$httpPort",
            user = ChatUser(id = userId, name = userId),
            userType = UserType.CUSTOMER,
            credentialsProvider = object : CredentialsProvider {
                override val username = userId
                override val password: String? = null
            },
        ),
    )
    val client = ChatCore.chatClientManager.chatClient
    // This job is kept so it can be cancelled at the end. The other collectors run until the
    // process exits.
    val status = launch { client.observeStatus().collect { println("status: $it") } }
    launch { client.observeChatsList().collect { chats -> println("chats: ${chats.map { "${it.id} (${it.status})" }}") } }
    // Waits at most 10 seconds for the chat to be listed. On timeout it only prints and then goes
    // on with the same chat id anyway.
    withTimeoutOrNull(10_000) { client.observeChatsList().first { chats -> chats.any { it.id == chatId } } }
        ?: println("chat $chatId is not there yet")
    val manager = client.getChatManager(chatId)
    launch {
        manager.messagesFlow.collect { messages ->
            println("messages of $chatId:")
            messages.forEach {
                // Every message that is not a UserMessage is shown as coming from "service". A
                // message that is not a TextMessage prints null as its text.
                val from = if (it is UserMessage) it.sender.name else "service"
                println("  ${it.date} $from: ${(it as? TextMessage)?.text} [${it.status}]")
            }
        }
    }
    manager.sendMessage(text)
    // Gives the send and the incoming messages a second to reach messagesFlow before its value is
    // read.
    delay(1_000)
    // Only incoming user messages are marked read, so the user's own messages and service messages
    // are left out.
    manager.markMessagesAsRead(manager.messagesFlow.value.filter { it is UserMessage && it.isIncoming }.map { it.id })
    // The last argument is in seconds and defaults to 5. For example, "3" keeps the example
    // running 3000 ms longer.
    delay(args.getOrElse(5) { "5" }.toLong() * 1_000)
    status.cancel()
    ChatCore.chatClientManager.dispose()
    // The launched collectors never complete on their own, so runBlocking would not return without
    // this exit.
    exitProcess(0)
}
