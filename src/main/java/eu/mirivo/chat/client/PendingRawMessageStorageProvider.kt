/*
 * Hands out the pending raw message storage through a Koin lookup performed each time the function
 * is invoked.
 */
package eu.mirivo.chat.client

import eu.mirivo.chat.storage.PendingRawMessageStorage
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves a [PendingRawMessageStorage] from the component's own scope, or from the root scope otherwise.
 */
class PendingRawMessageStorageProvider (
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> PendingRawMessageStorage {

    /**
     * The if-expression only picks a scope; the typed get after it applies to either branch, uses
     * the given qualifier and parameters, and throws if the type is unresolved.
     */
    override fun invoke(): PendingRawMessageStorage = if (component is KoinScopeComponent) {
        component.scope
    } else {
        component.getKoin().scopeRegistry.rootScope
    }.get<PendingRawMessageStorage>(qualifier = qualifier, parameters = parameters)
}
