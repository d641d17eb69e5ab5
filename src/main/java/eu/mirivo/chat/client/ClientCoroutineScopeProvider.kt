/*
 * Provides the client's coroutine scope through Koin on demand, so holders of this function obtain
 * it without resolving anything at construction.
 */
package eu.mirivo.chat.client

import kotlinx.coroutines.CoroutineScope
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves a [CoroutineScope] from the component's own scope, or from the root scope otherwise.
 */
class ClientCoroutineScopeProvider (
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> CoroutineScope {

    /**
     * Here the scope being read is Koin's scope, not the coroutine scope being returned, and a
     * missing CoroutineScope definition makes get throw.
     */
    override fun invoke(): CoroutineScope = if (component is KoinScopeComponent) {
        component.scope
    } else {
        component.getKoin().scopeRegistry.rootScope
    }.get<CoroutineScope>(qualifier = qualifier, parameters = parameters)
}
