package eu.mirivo.chat.network.endpoint

import eu.mirivo.chat.data.connection.UserType

/**
 * The query parameters the broker reads from the MQTT user name.
 */
internal class MqttQueryParamsProvider(private val userType: UserType) {

    /**
     * The broker reads the user type from these, e.g. user_type=customer.
     */
    fun get(): Map<String, String> = mapOf("user_type" to userType.value)
}
