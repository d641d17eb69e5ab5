// The chat server's stand-in: a small replacement for the real chat backend, for tests and examples.
package stub.chatserver

/** Runs the stand-in until killed: args are the MQTT port and the HTTP port (default 1883 and 8080). */
fun main(args: Array<String>) {
    val stub = ChatServerStub(args.getOrNull(0)?.toInt() ?: 1883, args.getOrNull(1)?.toInt() ?: 8080)
    stub.start()
    Runtime.getRuntime().addShutdownHook(Thread { stub.stop() })
    println("MQTT broker on tcp://127.0.0.1:${stub.mqttPort}")
    println("Chat API on http://127.0.0.1:${stub.httpPort}")
    Thread.currentThread().join()
}
