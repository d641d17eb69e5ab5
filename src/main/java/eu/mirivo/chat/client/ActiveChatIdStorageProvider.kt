/*
 * Lazily looks up the active chat id storage from Koin, choosing the scope at call time so that
 * components carrying their own scope get their scoped definitions.
 */
package eu.mirivo.chat.client

import eu.mirivo.chat.storage.ActiveChatIdStorage
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves an [ActiveChatIdStorage] from the component's own scope, or from the root scope otherwise.
 */
class ActiveChatIdStorageProvider (
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> ActiveChatIdStorage {

    /**
     * The scope test runs on every call, and a missing definition makes Koin's get throw rather
     * than return null.
     */
    override fun invoke(): ActiveChatIdStorage = if (component is KoinScopeComponent) {
        component.scope
    } else {
        component.getKoin().scopeRegistry.rootScope
    }.get<ActiveChatIdStorage>(qualifier = qualifier, parameters = parameters)
}
