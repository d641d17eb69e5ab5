/*
 * Subscribes to chat topics, and the subscription callback sets the initial-connection flag.
 */
package eu.mirivo.chat.client

internal suspend fun DefaultChatClient.handleConnectionEstablishedSubscription() {
    subscribeToChatTopics {
        isInitialConnectionEstablished.value = true
    }
}
