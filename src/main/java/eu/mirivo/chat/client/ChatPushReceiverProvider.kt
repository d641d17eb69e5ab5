package eu.mirivo.chat.client

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves a [ChatPushReceiver] from the component's own scope, or from the root scope otherwise.
 */
class ChatPushReceiverProvider (
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> ChatPushReceiver {

    /**
     * Resolution is lazy to invoke; a missing definition fails here, not at construction.
     */
    override fun invoke(): ChatPushReceiver = if (component is KoinScopeComponent) {
        component.scope
    } else {
        // Root scope is the fallback for components without a scope.
        component.getKoin().scopeRegistry.rootScope
    }.get<ChatPushReceiver>(qualifier = qualifier, parameters = parameters)
}
