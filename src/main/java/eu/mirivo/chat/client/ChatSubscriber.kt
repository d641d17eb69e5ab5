/*
 * Declares subscribing to a topic at a given QoS, with subscription status and MQTT messages sent
 * to separate collectors, plus clear.
 */
package eu.mirivo.chat.client

import eu.mirivo.chat.network.data.MqttMessage
import eu.mirivo.chat.network.data.QoS
import kotlinx.coroutines.flow.FlowCollector

interface ChatSubscriber {

  fun clear()

  suspend fun subscribeFor(
    topic: String,
    qos: QoS,
    statusCollector: FlowCollector<DefaultChatSubscriber.SubscriptionStatus>,
    messagesCollector: FlowCollector<MqttMessage>,
  )
}
