package eu.mirivo.chat.client

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves a [ChatSubscriber] from the component's own scope, or from the root scope otherwise.
 */
class ChatSubscriberProvider (
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> ChatSubscriber {

    /**
     * The same qualifier and parameters are passed on every call, picking one definition.
     */
    override fun invoke(): ChatSubscriber = if (component is KoinScopeComponent) {
        component.scope
    } else {
        // Falls back to the root scope when the component has no scope of its own.
        component.getKoin().scopeRegistry.rootScope
    }.get<ChatSubscriber>(qualifier = qualifier, parameters = parameters)
}
