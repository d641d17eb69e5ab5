/*
 * Registers chat storage in Koin: one in-memory store served as both ObservableChatStorage and
 * ChatStorage, its observer, and two settings-backed stores that share one Settings instance.
 */
package eu.mirivo.chat.di

import co.touchlab.kermit.Logger
import com.russhwolf.settings.Settings
import eu.mirivo.chat.storage.ActiveChatIdStorage
import eu.mirivo.chat.storage.ChatStorage
import eu.mirivo.chat.storage.ChatStorageChangeDispatcher
import eu.mirivo.chat.storage.ChatStorageChangeObserver
import eu.mirivo.chat.storage.DefaultPendingRawMessageStorage
import eu.mirivo.chat.storage.InMemoryChatStorage
import eu.mirivo.chat.storage.ObservableChatStorage
import eu.mirivo.chat.storage.PendingRawMessageStorage
import org.koin.core.module.Module
import org.koin.core.parameter.parametersOf
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Storage module providing chat storage implementations.
 */
public val storageModule: Module = module {
    single<ObservableChatStorage> {
        // The dispatcher is created inside the single, so exactly one exists, owned by the one
        // storage instance.
        ChatStorageChangeDispatcher().let { dispatcher ->
            InMemoryChatStorage(
                changeDispatcher = dispatcher,
                logger = get<Logger> { parametersOf("ChatStorage") },
            )
        }
    }.bind<ChatStorage>()

    // A factory, but each lookup returns the observer exposed by the singleton storage.
    factory<ChatStorageChangeObserver> {
        get<ObservableChatStorage>().observer
    }

    single<ActiveChatIdStorage> {
        ActiveChatIdStorage(
            settings = get(),
            logger = get<Logger> { parametersOf("ActiveChatIdStorage") }
        )
    }

    single<PendingRawMessageStorage> {
        DefaultPendingRawMessageStorage(
            settings = get(),
            logger = get<Logger> { parametersOf("PendingRawMessageStorage") }
        )
    }

    // Declared after its users; Koin resolves at lookup time, so the order of definitions does not
    // matter.
    single<Settings> {
        Settings()
    }
}
