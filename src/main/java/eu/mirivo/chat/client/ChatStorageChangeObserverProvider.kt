/*
 * Gives code a zero-argument function that returns the storage change observer, resolved through
 * Koin only at call time.
 */
package eu.mirivo.chat.client

import eu.mirivo.chat.storage.ChatStorageChangeObserver
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves a [ChatStorageChangeObserver] from the component's own scope, or from the root scope otherwise.
 */
class ChatStorageChangeObserverProvider (
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> ChatStorageChangeObserver {

    /**
     * The parameters lambda, if given, is handed to Koin as a function rather than a built holder;
     * the qualifier picks between several observer definitions, and an unknown type throws.
     */
    override fun invoke(): ChatStorageChangeObserver = if (component is KoinScopeComponent) {
        component.scope
    } else {
        component.getKoin().scopeRegistry.rootScope
    }.get<ChatStorageChangeObserver>(qualifier = qualifier, parameters = parameters)
}
