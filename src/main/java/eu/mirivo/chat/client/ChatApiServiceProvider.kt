/*
 * Defers fetching the chat API service from Koin until the function is called, and uses the
 * component's scope when it has one.
 */
package eu.mirivo.chat.client

import eu.mirivo.chat.network.endpoint.ChatApiService
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves a [ChatApiService] from the component's own scope, or from the root scope otherwise.
 */
class ChatApiServiceProvider (
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> ChatApiService {

    /**
     * Qualifier and parameters pass through as given; a null qualifier selects the unqualified
     * definition, and a type that cannot be resolved throws.
     */
    override fun invoke(): ChatApiService = if (component is KoinScopeComponent) {
        component.scope
    } else {
        component.getKoin().scopeRegistry.rootScope
    }.get<ChatApiService>(qualifier = qualifier, parameters = parameters)
}
