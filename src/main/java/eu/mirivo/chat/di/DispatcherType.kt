package eu.mirivo.chat.di

enum class DispatcherType {
    MAIN,
    /**
     * DEFAULT runs each chat client's coroutine scope.
     */
    DEFAULT,
    MQTT,
    SINGLE,
}
