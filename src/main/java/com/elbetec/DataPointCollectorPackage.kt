/*
 * Tells React Native which native modules this package provides, here one DataPointCollectorModule
 * built on the given context, and that it provides no view managers.
 */
package com.elbetec

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers DataPointCollectorModule with React Native. It has no view managers.
 */
class DataPointCollectorPackage : ReactPackage {
  /**
   * Each call builds a new module bound to that call's context.
   */
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(DataPointCollectorModule(reactContext))

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
    emptyList()
}
