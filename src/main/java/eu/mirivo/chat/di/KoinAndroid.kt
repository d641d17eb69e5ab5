@file:JvmName("KoinAndroid")

package eu.mirivo.chat.di

import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Platform module for Android-specific implementations.
 */
public val platformModule: Module = module {
    // No platform-specific implementations needed currently
}
