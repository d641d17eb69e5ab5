/*
 * Models connection changes as a closed set: three payload-free states and a failure carrying its
 * MqttException.
 */
package eu.mirivo.chat.network.engine

import eu.mirivo.chat.network.exception.MqttException

internal sealed class ConnectionEvent {

    data object Connected : ConnectionEvent()

    data object Reconnecting : ConnectionEvent()

    data object Disconnected : ConnectionEvent()

    data class Failure(val error: MqttException) : ConnectionEvent()
}
