/*
 * Scope-owning implementers resolve dependencies and scopes through the Koin container held by
 * ChatCore.
 */
package eu.mirivo.chat.di

import eu.mirivo.chat.ChatCore

import org.koin.core.Koin
import org.koin.core.component.KoinScopeComponent

interface ChatKitScopeComponent : KoinScopeComponent {
    override fun getKoin(): Koin = ChatCore.koin
}
