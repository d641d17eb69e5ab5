/*
 * Exceptions for MQTT work, with publishing and subscription failures as subtypes, so catching
 * MqttException covers all three.
 */
package eu.mirivo.chat.network.exception

open class MqttException(message: String?, cause: Throwable? = null) : Exception(message, cause)

class PublishingException(message: String?, cause: Throwable? = null) : MqttException(message, cause)

class SubscriptionException(message: String?, cause: Throwable? = null) : MqttException(message, cause)
