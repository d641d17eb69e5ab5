/*
 * Invoking it asks Koin to create a scope bound to the given client.
 */
package eu.mirivo.chat.client

import org.koin.core.component.createScope
import org.koin.core.scope.Scope

internal class ClientScopeProvider(
    private val client: DefaultChatClient,
) : () -> Scope {
    override fun invoke(): Scope = client.createScope()
}
