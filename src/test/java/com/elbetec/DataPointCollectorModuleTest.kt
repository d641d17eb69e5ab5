package com.elbetec

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.DhcpInfo
import android.net.wifi.WifiManager
import android.os.BatteryManager
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DataPointCollectorModuleTest {
  private val app: Application = RuntimeEnvironment.getApplication()
  private val wifiKeys = (49..61).map { it.toString() }
  private val phoneKeys = listOf("29", "30", "31", "32")

  private class Capture : Promise {
    var value: Any? = null
    var error: Throwable? = null
    override fun resolve(value: Any?) { this.value = value }
    override fun reject(throwable: Throwable) { error = throwable }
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
    for (key in (1..11) + 13 + 16 + (21..28)) assertTrue("key $key", data.hasKey(key.toString()))
    assertEquals(35, data.getInt("13"))
  }

  // Battery

  @Test
  fun batteryMapComesFromTheStickyIntent() {
    app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
      .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100))
    val battery = collect().getMap("73")!!
    assertEquals(42, battery.getInt("level"))
    assertEquals(100, battery.getInt("scale"))
  }

  // Permissions

  @Test
  fun wifiKeysNeedAccessWifiState() {
    setDhcpInfo()
    val without = collect()
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE)
    val with = collect()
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
  fun dhcpAddressesAreLowByteFirst() {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE)
    setDhcpInfo(DhcpInfo().apply { ipAddress = 0x0100A8C0; gateway = 0x0101A8C0 })
    val data = collect()
    assertEquals("192.168.0.1", data.getString("55"))
    assertEquals("192.168.1.1", data.getString("56"))
  }

  // Rejection

  @Test
  fun rejectsWhenThereIsNoActivityManager() {
    val noActivityManager = object : ContextWrapper(app) {
      override fun getSystemService(name: String): Any? =
        if (name == Context.ACTIVITY_SERVICE) null else super.getSystemService(name)
    }
    val promise = call(noActivityManager)
    assertNull(promise.value)
    assertTrue(promise.error is NullPointerException)
  }
}
