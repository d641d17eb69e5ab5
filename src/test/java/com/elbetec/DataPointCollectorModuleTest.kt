/*
 * Tests DataPointCollectorModule.getDeviceData under Robolectric, reading the map it resolves with
 * numbers as string keys. Each test prepares the app, through granted permissions, a sticky
 * battery intent, DHCP info or a wrapped context that swaps one system service. It then calls the
 * module and checks which keys exist and what they hold. Keys 49 to 61 depend on
 * ACCESS_WIFI_STATE, and keys 29 to 32 and 12 on READ_PHONE_STATE. An error inside the call shows
 * up as the promise's rejection.
 */
package com.elbetec

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.DhcpInfo
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.telephony.TelephonyManager
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@RunWith(RobolectricTestRunner::class)
class DataPointCollectorModuleTest {
  private val app: Application = RuntimeEnvironment.getApplication()
  private val wifiKeys = (49..61).map { it.toString() }
  private val phoneKeys = listOf("29", "30", "31", "32")

  /**
   * Records whichever of resolve and reject the module calls. Tests read it right after the call,
   * so they rely on getDeviceData settling the promise before it returns.
   */
  private class Capture : Promise {
    var value: Any? = null
    var error: Throwable? = null
    override fun resolve(value: Any?) { this.value = value }
    override fun reject(throwable: Throwable) { error = throwable }
  }

  // Android 10 and later refuse an ordinary app the build serial even with READ_PHONE_STATE.
  @Implements(Build::class)
  class RefusedSerialBuild {
    companion object {
      @JvmStatic @Implementation
      fun getSerial(): String = throw SecurityException()
    }
  }

  /**
   * Wraps the app so that only the named service is replaced, null included. Every other lookup
   * goes to the app.
   */
  private fun withService(name: String, service: Any?) = object : ContextWrapper(app) {
    override fun getSystemService(serviceName: String): Any? =
      if (serviceName == name) service else super.getSystemService(serviceName)
  }

  private fun call(context: Context = app): Capture {
    val promise = Capture()
    DataPointCollectorModule(ReactApplicationContext(context)).getDeviceData(promise)
    return promise
  }

  // Robolectric's WifiManager starts with a null DhcpInfo, which would make getDeviceData reject.
  private fun setDhcpInfo(info: DhcpInfo = DhcpInfo()) =
    shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager).setDhcpInfo(info)

  private fun collect(): WritableMap {
    val promise = call()
    assertNull(promise.error)
    return promise.value as WritableMap
  }

  // Build and display

  @Test
  fun buildKeysArePresentAndSdkIs35() {
    val data = collect()
    // Key 12 is left out because it needs READ_PHONE_STATE, which this test does not grant.
    for (key in (1..11) + 13 + 16 + (21..28)) assertTrue("key $key", data.hasKey(key.toString()))
    assertEquals(35, data.getInt("13"))
  }

  // Battery

  @Test
  fun batteryMapComesFromTheStickyIntent() {
    // Sent sticky so that reading the last battery broadcast, without a live receiver, finds these
    // extras.
    app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
      .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100))
    val battery = collect().getMap("73")!!
    assertEquals(42, battery.getInt("level"))
    assertEquals(100, battery.getInt("scale"))
  }

  // Permissions

  @Test
  fun wifiKeysNeedAccessWifiState() {
    // Set before both calls, so the permission is the only difference between them.
    setDhcpInfo()
    val without = collect()
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE)
    val with = collect()
    // Each wifi key must be missing without the permission and present with it.
    for (key in wifiKeys) assertTrue("key $key", !without.hasKey(key) && with.hasKey(key))
  }

  @Test
  fun phoneKeysAndSerialNeedReadPhoneState() {
    val without = collect()
    shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
    val with = collect()
    for (key in phoneKeys + "12") assertTrue("key $key", !without.hasKey(key) && with.hasKey(key))
  }

  @Test
  @Config(shadows = [RefusedSerialBuild::class])
  fun refusedPhoneIdentifiersLeaveTheirKeysEmpty() {
    shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
    // As on Android 11 and later: device id, SIM serial and line number are refused.
    val refusing = object : TelephonyManager(app) {
      override fun getLine1Number(): String = throw SecurityException()
      override fun getDeviceId(): String = throw SecurityException()
      override fun getSimSerialNumber(): String = throw SecurityException()
    }
    val promise = call(withService(Context.TELEPHONY_SERVICE, refusing))
    assertNull(promise.error)
    val data = promise.value as WritableMap
    for (key in listOf("29", "30", "32")) assertEquals("key $key", "", data.getString(key))
    // Key 31, whose getter is not overridden, and key 13 show that the rest of the map is still
    // built.
    assertTrue(data.hasKey("31") && data.hasKey("13"))
    assertFalse(data.hasKey("12"))
  }

  @Test
  fun dhcpAddressesAreLowByteFirst() {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE)
    // Both ints hold the first part of the address in their lowest byte, as the test name says.
    // The strings asserted below are the expected dotted forms.
    setDhcpInfo(DhcpInfo().apply { ipAddress = 0x0100A8C0; gateway = 0x0101A8C0 })
    val data = collect()
    assertEquals("192.168.0.1", data.getString("55"))
    assertEquals("192.168.1.1", data.getString("56"))
  }

  // Rejection

  @Test
  fun rejectsWhenThereIsNoActivityManager() {
    // A null activity manager makes the call reject with a NullPointerException instead of
    // resolving.
    val promise = call(withService(Context.ACTIVITY_SERVICE, null))
    assertNull(promise.value)
    assertTrue(promise.error is NullPointerException)
  }
}
