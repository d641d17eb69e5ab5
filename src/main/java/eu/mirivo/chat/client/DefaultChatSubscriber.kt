/*
 * Runs one MQTT subscription for each subscribeFor call, inside the caller's coroutine. Subscribe
 * results go to the status collector and messages go to the message collector. The caller's job is
 * registered while the subscription runs, so clear() can cancel every running subscription from
 * outside.
 */
package eu.mirivo.chat.client

import co.touchlab.kermit.Logger
import eu.mirivo.chat.network.data.MqttMessage
import eu.mirivo.chat.network.data.QoS
import eu.mirivo.chat.network.engine.MqttClient
import eu.mirivo.chat.network.engine.SubscriptionEvent
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.FlowCollector

/**
 * Subscribes through the MqttClient; each subscription lasts until its coroutine or clear() ends
 * it.
 */
class DefaultChatSubscriber internal constructor(
    private val mqttClient: MqttClient,
    private val logger: Logger,
) : ChatSubscriber {

    enum class SubscriptionStatus {
        SUBSCRIBED,
        FAILED,
    }

    private val jobs = HashSet<Job>()

    /**
     * Cancelling a job ends its subscribeFor, and that call's finally block takes the same lock
     * afterwards.
     */
    override fun clear() = synchronized(jobs) {
        jobs.forEach { it.cancel() }
        jobs.clear()
    }

    override suspend fun subscribeFor(
        topic: String,
        qos: QoS,
        statusCollector: FlowCollector<SubscriptionStatus>,
        messagesCollector: FlowCollector<MqttMessage>,
    ) {
        // Without a Job in the context, nothing is registered, and clear() cannot stop this
        // subscription.
        val job = currentCoroutineContext()[Job]
        job?.let { synchronized(jobs) { jobs += it } }
        try {
            mqttClient.subscribe(topic, qos).collect { event ->
                when (event) {
                    is SubscriptionEvent.Success -> statusCollector.emit(SubscriptionStatus.SUBSCRIBED)
                    is SubscriptionEvent.Failure -> {
                        logger.w(event.error) { "Subscribing to $topic failed" }
                        statusCollector.emit(SubscriptionStatus.FAILED)
                    }
                    is SubscriptionEvent.NewMessage -> messagesCollector.emit(event.message)
                }
            }
        } finally {
            // Runs on completion, failure or cancellation, so a finished subscription's job does
            // not stay in the set.
            job?.let { synchronized(jobs) { jobs -= it } }
        }
    }
}
