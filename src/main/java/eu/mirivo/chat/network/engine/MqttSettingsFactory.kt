@file:JvmName("MqttSettingsKt")

package eu.mirivo.chat.network.engine

import eu.mirivo.chat.data.connection.ChatConnectionSettings
import eu.mirivo.chat.network.endpoint.MqttQueryParamsProvider

/**
 * Creates an instance of [MqttSettings] using the provided [ChatConnectionSettings].
 *
 * The query parameters provider is chosen by the user type of the given settings.
 *
 * @param chatConnectionSettings The settings required for establishing a chat connection.
 * @return A configured [MqttSettings] instance with the provided settings.
 */
fun MqttSettings(chatConnectionSettings: ChatConnectionSettings): MqttSettings =
    BoltMqttSettings(
        chatConnectionSettings = chatConnectionSettings,
        queryParamsProvider = MqttQueryParamsProvider(chatConnectionSettings.userType),
    )
