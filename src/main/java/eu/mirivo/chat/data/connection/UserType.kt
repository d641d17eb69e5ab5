package eu.mirivo.chat.data.connection

/**
 * The side the user chats on; [value] is its name in API paths and MQTT parameters.
 */
enum class UserType(val value: String) {
    /**
     * The value goes into paths, e.g. api/customer/chats/active.
     */
    CUSTOMER("customer"),
    AGENT("agent"),
}
