/*
 * Supplies the chat configuration on demand from Koin; nothing is resolved at construction, only
 * when the function is invoked.
 */
package eu.mirivo.chat.client

import eu.mirivo.chat.network.data.ChatConfig
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves a [ChatConfig] from the component's own scope, or from the root scope otherwise.
 */
class ChatConfigProvider (
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> ChatConfig {

    /**
     * Each call repeats the lookup, so whether callers share one config instance depends on how
     * the module defines it.
     */
    override fun invoke(): ChatConfig = if (component is KoinScopeComponent) {
        component.scope
    } else {
        component.getKoin().scopeRegistry.rootScope
    }.get<ChatConfig>(qualifier = qualifier, parameters = parameters)
}
