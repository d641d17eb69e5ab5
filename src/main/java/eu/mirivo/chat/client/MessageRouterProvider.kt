package eu.mirivo.chat.client

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves a [MessageRouter] from the component's own scope, or from the root scope otherwise.
 */
class MessageRouterProvider (
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> MessageRouter {

    /**
     * A scoped definition for the component takes precedence over the root one.
     */
    override fun invoke(): MessageRouter = if (component is KoinScopeComponent) {
        component.scope
    } else {
        // Used only when the component is not a KoinScopeComponent.
        component.getKoin().scopeRegistry.rootScope
    }.get<MessageRouter>(qualifier = qualifier, parameters = parameters)
}
