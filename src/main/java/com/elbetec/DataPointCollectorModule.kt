package com.elbetec

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/**
 * The native module React Native calls. It hands each call over to DataPointCollectorModuleImpl.
 */
class DataPointCollectorModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  /**
   * The name JavaScript looks the module up by; it comes from DataPointCollectorModuleImpl.
   */
  override fun getName(): String = DataPointCollectorModuleImpl.NAME

  @ReactMethod
  fun getDeviceData(promise: Promise) {
    // The promise is passed on as it is. This method neither resolves nor rejects it itself.
    DataPointCollectorModuleImpl.getDeviceData(reactApplicationContext, promise)
  }
}
