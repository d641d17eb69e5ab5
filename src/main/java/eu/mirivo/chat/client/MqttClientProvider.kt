/*
 * A module-internal callable that resolves the MQTT client from Koin when invoked, so the client
 * is looked up at use rather than at construction.
 */
package eu.mirivo.chat.client

import eu.mirivo.chat.network.engine.MqttClient
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves a [MqttClient] from the component's own scope, or from the root scope otherwise.
 */
internal class MqttClientProvider (
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> MqttClient {

    /**
     * Resolution follows the component's scope when it has one and otherwise the root scope, and
     * it throws if no client is defined.
     */
    override fun invoke(): MqttClient = if (component is KoinScopeComponent) {
        component.scope
    } else {
        component.getKoin().scopeRegistry.rootScope
    }.get<MqttClient>(qualifier = qualifier, parameters = parameters)
}
