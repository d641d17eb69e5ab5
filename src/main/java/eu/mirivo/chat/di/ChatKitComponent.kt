/*
 * Makes implementers resolve dependencies from the Koin container held by ChatCore.
 */
package eu.mirivo.chat.di

import eu.mirivo.chat.ChatCore

import org.koin.core.Koin
import org.koin.core.component.KoinComponent

interface ChatKitComponent : KoinComponent {
    override fun getKoin(): Koin = ChatCore.koin
}
