/*
 * Wraps a Koin lookup of the chat manager factory in a function value that can be handed around
 * and called later.
 */
package eu.mirivo.chat.client

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves a [ChatManagerFactory] from the component's own scope, or from the root scope otherwise.
 */
class ChatManagerFactoryProvider (
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> ChatManagerFactory {

    /**
     * The smart cast lets component.scope be read here, and other components fall back to the root
     * scope of their Koin instance.
     */
    override fun invoke(): ChatManagerFactory = if (component is KoinScopeComponent) {
        component.scope
    } else {
        component.getKoin().scopeRegistry.rootScope
    }.get<ChatManagerFactory>(qualifier = qualifier, parameters = parameters)
}
