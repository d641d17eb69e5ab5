package eu.mirivo.chat.network.data.parser

import kotlinx.serialization.json.Json

/**
 * The one Json of the chat's parser and encoder. Content serializers pick a class by a "type" or
 * "domain" key that the class itself does not hold, so unknown keys are ignored.
 */
internal val chatJsonParser: Json = Json {
    // Otherwise defaults apply, so a missing key that has no default value still fails decoding.
    ignoreUnknownKeys = true
}
