package com.elbetec

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Collects the device data through the package's module and prints it, one key per line.
 * Run it with: mvn -q test -Dtest=DeviceDataExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class DeviceDataExample {
  @Test
  fun printDeviceData() {
    val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
    // createNativeModules returns a one-element list holding a DataPointCollectorModule, so
    // first() and the cast hold.
    val module = DataPointCollectorPackage().createNativeModules(context).first() as DataPointCollectorModule
    module.getDeviceData(object : Promise {
      override fun resolve(value: Any?) {
        // Keys are sorted as numbers, so "10" comes after "9" rather than after "1". A key that is
        // not a number makes toInt() throw inside resolve.
        for ((key, item) in (value as WritableMap).toHashMap().toSortedMap(compareBy { it.toInt() })) {
          println("$key: $item")
        }
      }

      override fun reject(throwable: Throwable) {
        println("rejected: $throwable")
      }
    })
  }
}
