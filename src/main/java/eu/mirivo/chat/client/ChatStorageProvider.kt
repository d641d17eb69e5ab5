/*
 * Turns a Koin lookup of the chat storage into a callable, so consumers receive the storage only
 * when they invoke it.
 */
package eu.mirivo.chat.client

import eu.mirivo.chat.storage.ChatStorage
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves a [ChatStorage] from the component's own scope, or from the root scope otherwise.
 */
class ChatStorageProvider (
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> ChatStorage {

    /**
     * The scope is chosen on each call, and for a component that is not a scope component the
     * lookup always goes to the root scope.
     */
    override fun invoke(): ChatStorage = if (component is KoinScopeComponent) {
        component.scope
    } else {
        component.getKoin().scopeRegistry.rootScope
    }.get<ChatStorage>(qualifier = qualifier, parameters = parameters)
}
