package eu.mirivo.chat.client

import co.touchlab.kermit.Logger
import eu.mirivo.chat.network.data.MqttMessage
import eu.mirivo.chat.network.data.parser.MqttMessageParser
import eu.mirivo.chat.storage.PendingRawMessageStorage
import eu.mirivo.chat.util.Outcome
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Parses the subscription's MQTT messages into MessageBoxes for the one collector of collect().
 * A raw message stays in PendingRawMessageStorage until it has been handled.
 */
class MessageRouter internal constructor(
    private val parser: MqttMessageParser,
    private val pendingRawMessageStorage: PendingRawMessageStorage,
    private val logger: Logger,
) : FlowCollector<MqttMessage> {

    /**
     * Unlimited, so send() in route never suspends the MQTT collection while the collector is
     * busy. Each box keeps its storage key so it can be removed later.
     */
    private val boxes = Channel<Pair<String, MessageBox>>(Channel.UNLIMITED)

    override suspend fun emit(value: MqttMessage) {
        // The raw message is stored before parsing, so if routing or handling is cut short it is
        // still there for routePending().
        route(pendingRawMessageStorage.add(value), value)
    }

    /**
     * Routes again the messages that an earlier run left unhandled.
     */
    suspend fun routePending() {
        pendingRawMessageStorage.getAll().forEach { (key, message) -> route(key, message) }
    }

    /**
     * The parser throws on JSON that lacks the key its serializers select by; such a message is
     * dropped like one the parser rejects.
     */
    private suspend fun route(key: String, message: MqttMessage) {
        when (val outcome = runCatching { parser.parseMessage(message) }.getOrElse { Outcome.Failure(it) }) {
            is Outcome.Success -> boxes.send(key to outcome.value)
            is Outcome.Failure -> {
                logger.w { "Dropped a message on ${message.topic}: ${outcome.error}" }
                // A message the parser rejects is not kept for routePending().
                pendingRawMessageStorage.remove(key)
            }
        }
    }

    /**
     * Hands each box to [collector]; a box whose handling fails keeps its raw message pending.
     */
    suspend fun collect(collector: FlowCollector<MessageBox>) {
        // The loop runs until the channel is closed. A channel hands each box to one receiver
        // only, so there must be a single collector.
        for ((key, box) in boxes) {
            // A failure is logged and skipped so later boxes are still handled. Its key stays
            // pending for the next routePending().
            runCatching { collector.emit(box) }
                .onSuccess { pendingRawMessageStorage.remove(key) }
                .onFailure { logger.e(it) { "Handling a message of chat ${box.chatId} failed" } }
        }
    }
}
