package eu.mirivo.chat.network

/**
 * Supplies the broker credentials each time the client connects.
 */
interface CredentialsProvider {
    /**
     * These are properties, so an implementation can return a new value for each connection.
     */
    val username: String?
    val password: String?
}
