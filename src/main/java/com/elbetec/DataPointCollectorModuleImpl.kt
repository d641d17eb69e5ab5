/*
 * Builds one snapshot of build, storage, kernel, display, sensor, battery, telephony, network and
 * process data as a React Native WritableMap keyed by short numeric strings, and returns it
 * through a Promise. getDeviceData creates the map and passes it to each collect helper in a fixed
 * order; each helper writes its own keys into that shared map. Some helpers catch their own
 * exceptions, so a failing source leaves only its keys absent. Exceptions from the others reach
 * getDeviceData and reject the promise. Interface lookups go through getIPAddress and
 * getMACAddress, which walk every network interface and keep only names listed in
 * VALID_INTERFACES.
 */
package com.elbetec

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.Process
import android.os.SystemClock
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import java.io.BufferedReader
import java.io.FileReader
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.net.UnknownHostException
import java.util.Collections
import java.util.TimeZone

/**
 * Holds no mutable state: each getDeviceData call builds a fresh map, so concurrent calls share
 * only the constant keys.
 */
object DataPointCollectorModuleImpl {
  const val NAME = "DataPointCollector"

  private const val WLAN = "wlan0"
  /**
   * parseIp and parseMac accept only these exact names, compared case-sensitively, so a lookup for
   * any other interface name yields an empty string.
   */
  private val VALID_INTERFACES = listOf("eth0", WLAN)

  //Carrier info
  private const val DEVICE_PHONE_ANDROID_ID = "36"
  /**
   * The keys are opaque strings that the JavaScript side must match exactly. Each value must stay
   * distinct, because putting a repeated key into the WritableMap overwrites the earlier entry.
   */
  private const val DEVICE_PHONE_LINE1_NUMBER = "29"
  private const val DEVICE_PHONE_DEVICE_ID = "30"
  private const val DEVICE_PHONE_SOFTWARE_VERSION = "31"
  private const val DEVICE_PHONE_SIM_SERIAL = "32"
  private const val DEVICE_PHONE_SIM_OP = "33"
  private const val DEVICE_PHONE_SIM_NETWORK_OP = "34"

  //Other info
  private const val DEVICE_SYSTEM_REAL_TIME = "37"
  private const val DEVICE_SYSTEM_UP_TIME = "38"
  private const val DEVICE_SYSTEM_BRIGHTNESS = "39"
  private const val DEVICE_SYSTEM_TOTAL_MEM = "40"
  private const val DEVICE_SYSTEM_FREE_MEM = "41"
  private const val DEVICE_SYSTEM_PROCS = "42"
  private const val DEVICE_SYSTEM_LOCALE_COUNTRY = "43"
  private const val DEVICE_SYSTEM_LOCALE_LANGUAGE = "44"
  private const val DEVICE_SYSTEM_TIMEZONE_ID = "45"
  private const val DEVICE_SYSTEM_OS_NAME = "46"
  private const val DEVICE_SYSTEM_OS_ARCH = "47"
  private const val DEVICE_SYSTEM_OS_VERSION = "48"
  private const val DEVICE_SYSTEM_ENV = "69"
  private const val DEVICE_SYSTEM_PROCESS_PID = "70"
  private const val DEVICE_SYSTEM_PROCESS_NAME = "71"

  //Network info
  private const val DEVICE_WIFI_BSSSID = "49"
  private const val DEVICE_WIFI_SSID = "50"
  private const val DEVICE_WIFI_MAC_ADDRESS = "51"
  private const val DEVICE_WIFI_IP_ADDRESS = "52"
  private const val DEVICE_WIFI_RSSI = "53"
  private const val DEVICE_WIFI_LINK_SPEED = "54"

  //DHCP info
  private const val DEVICE_DHCP_IP_ADDRESS = "55"
  private const val DEVICE_DHCP_GATEWAY = "56"
  private const val DEVICE_DHCP_DNS1 = "57"
  private const val DEVICE_DHCP_DNS2 = "58"
  private const val DEVICE_DHCP_SERVER_ADDRESS = "59"
  private const val DEVICE_DHCP_NETMASK = "60"
  private const val DEVICE_DHCP_LEASE_DURATION = "61"

  //Internet connection info
  private const val DEVICE_NETINFO_TYPENAME = "62"
  private const val DEVICE_NETINFO_SUBTYPENAME = "63"
  private const val DEVICE_NETINFO_HOSTNAME = "64"
  private const val DEVICE_NETINFO_MAC_ADDRESS_WLAN0 = "65"
  private const val DEVICE_NETINFO_IP_ADDRESS_WLAN0 = "66"
  private const val DEVICE_NETINFO_IPV4_ADDRESS_WLAN0 = "67"

  //Processor version
  private const val DEVICE_PROC_VERSION = "68"

  //Build info
  private const val DEVICE_MANUFACTURER = "1"
  private const val DEVICE_MODEL = "2"
  private const val DEVICE_BOARD = "3"
  private const val DEVICE_BOOTLOADER = "4"
  private const val DEVICE_BRAND = "5"
  private const val DEVICE_ABIS_SUPPORT = "6"
  private const val DEVICE_INFO = "7"
  private const val DEVICE_FINGERPRINT = "8"
  private const val DEVICE_HARDWARE = "9"
  private const val DEVICE_BUILD_ID = "10"
  private const val DEVICE_RADIO_VERSION = "11"
  private const val DEVICE_SERIAL = "12"
  private const val DEVICE_SDK_VERSION = "13"
  private const val DEVICE_SDK_RELEASE = "14"

  //Display info
  private const val DEVICE_DISPLAY_DPI = "22"
  private const val DEVICE_DISPLAY_DENSITY = "21"
  private const val DEVICE_DISPLAY_FONTSCALE = "16"
  private const val DEVICE_DISPLAY_HEIGHT = "23"
  private const val DEVICE_DISPLAY_SCALED_DENSITY = "24"
  private const val DEVICE_DISPLAY_WIDTH = "25"
  private const val DEVICE_DISPLAY_X_DPI = "26"
  private const val DEVICE_DISPLAY_YDPI = "27"
  private const val DEVICE_DISPLAY_ROTATION = "28"

  //Internal storage info
  private const val DEVICE_USABLE_SPACE = "17"
  private const val DEVICE_TOTAL_SPACE = "18"
  private const val DEVICE_EXT_USABLE_SPACE = "19"
  private const val DEVICE_EXT_TOTAL_SPACE = "20"

  //Battery info
  private const val DEVICE_BATTERY = "73"

  //LBS info
  private const val DEVICE_LOCATION_AREA_CODE = "82"
  private const val DEVICE_CELL_ID = "81"
  private const val DEVICE_MOBILE_COUNTRY_CODE = "83"
  private const val DEVICE_MOBILE_NETWORK_CODE = "84"
  private const val DEVICE_LAST_KNOWN_LAT = "85"
  private const val DEVICE_LAST_KNOWN_LNG = "86"

  //Sensors info
  private const val DEVICE_SENSORS = "72"

  //Settings info
  private const val DEVICE_DEV_OPTIONS_ENABLED = "80"

  //Device ID
  private const val DEVICE_ID_V2 = "79"

  /**
   * JvmStatic exposes getDeviceData as a real static method, so Java callers need no reference to
   * the object instance.
   */
  @JvmStatic
  fun getDeviceData(
    reactApplicationContext: ReactApplicationContext,
    promise: Promise) {
    // Every collector mutates this single map, and no two collectors write the same key, so their
    // order affects only timing.
    val dataCollection = Arguments.createMap()
    // collectBuild, collectStorage, collectDisplay, collectCarrier and collectOthers catch
    // nothing. A throw from any of them lands in the catch below and discards everything gathered
    // so far.
    try {
      collectHostName(dataCollection)
      collectBuild(reactApplicationContext, dataCollection)
      collectStorage(dataCollection)
      collectProc(dataCollection)
      collectDisplay(reactApplicationContext, dataCollection)
      collectSensor(reactApplicationContext, dataCollection)
      collectBattery(reactApplicationContext, dataCollection)
      collectCarrier(reactApplicationContext, dataCollection)
      collectNetwork(reactApplicationContext, dataCollection)
      collectOthers(reactApplicationContext, dataCollection)
      promise.resolve(dataCollection)
    } catch (e: Throwable) {
      // Rejecting passes the throwable to JavaScript as the error, so a partial map is never
      // delivered.
      promise.reject(e)
    }
  }

  private fun collectHostName(dataCollection: WritableMap) {
    try {
      // getIPAddress is called here for the wlan0 IPv4 address. hostName then performs a reverse
      // lookup that can block on the network, and because it runs first, its delay comes before
      // every other collector. Only UnknownHostException is caught.
      dataCollection.putString(DEVICE_NETINFO_HOSTNAME, InetAddress.getByName(getIPAddress(WLAN, true)).hostName)
    } catch (ex: UnknownHostException) {
    }
  }

  /**
   * Reads static Build fields. Keys whose field is null still get a null entry rather than being
   * left out.
   */
  private fun collectBuild(reactApplicationContext: ReactApplicationContext, dataCollection: WritableMap) {
    dataCollection.putString(DEVICE_MANUFACTURER, Build.MANUFACTURER)
    dataCollection.putString(DEVICE_MODEL, Build.MODEL)
    dataCollection.putString(DEVICE_BOARD, Build.BOARD)
    dataCollection.putString(DEVICE_BOOTLOADER, Build.BOOTLOADER)
    dataCollection.putString(DEVICE_BRAND, Build.BRAND)
    val supportedAbis = Arguments.createArray()
    // The ABIs go into a JavaScript array in the order the platform lists them, which is its
    // preference order.
    for (abi in Build.SUPPORTED_ABIS) supportedAbis.pushString(abi)
    dataCollection.putArray(DEVICE_ABIS_SUPPORT, supportedAbis)
    dataCollection.putString(DEVICE_INFO, Build.DEVICE)
    dataCollection.putString(DEVICE_FINGERPRINT, Build.FINGERPRINT)
    dataCollection.putString(DEVICE_HARDWARE, Build.HARDWARE)
    dataCollection.putString(DEVICE_BUILD_ID, Build.ID)
    dataCollection.putString(DEVICE_RADIO_VERSION, Build.getRadioVersion())
    // The serial key is left out entirely when getBuildSerial returns null. This differs from the
    // carrier identifiers, which fall back to an empty string.
    getBuildSerial(reactApplicationContext)?.let{ dataCollection.putString(DEVICE_SERIAL, it) }
    // The SDK level is stored as a number, while the release name is stored as a string.
    dataCollection.putInt(DEVICE_SDK_VERSION, Build.VERSION.SDK_INT)
    dataCollection.putString(DEVICE_SDK_RELEASE, Build.VERSION.RELEASE)
  }

  private fun collectStorage(dataCollection: WritableMap) {
    // Byte counts are sent as decimal strings. A Long can exceed the Int range that putInt holds,
    // and JavaScript numbers lose precision above 2^53.
    dataCollection.putString(DEVICE_USABLE_SPACE, Environment.getDataDirectory().usableSpace.toString())
    dataCollection.putString(DEVICE_TOTAL_SPACE, Environment.getDataDirectory().totalSpace.toString())
    // The external storage directory gets the same usable/total pair as the data directory, with
    // no guard, so a failure here rejects the whole result.
    dataCollection.putString(DEVICE_EXT_USABLE_SPACE, Environment.getExternalStorageDirectory().usableSpace.toString())
    dataCollection.putString(DEVICE_EXT_TOTAL_SPACE, Environment.getExternalStorageDirectory().totalSpace.toString())
  }

  private fun collectProc(dataCollection: WritableMap) {
    try {
      // Only the first line of /proc/version is stored. If the file is missing or unreadable, the
      // exception is swallowed and the key stays absent.
      BufferedReader(
        FileReader("/proc/version"),
        256
      ).use { reader -> dataCollection.putString(DEVICE_PROC_VERSION, reader.readLine()) }
    } catch (t: Exception) {
    }
  }

  private fun collectDisplay(
    reactApplicationContext: ReactApplicationContext,
    dataCollection: WritableMap) {
    // The safe cast turns a missing or unexpected service into null, which skips every display key
    // except font scale.
    val windowManager =
      reactApplicationContext.getSystemService(Context.WINDOW_SERVICE) as? WindowManager

    // Font scale comes from the configuration, not from the display, so it is recorded even when
    // there is no WindowManager.
    dataCollection.putDouble(DEVICE_DISPLAY_FONTSCALE, reactApplicationContext.resources.configuration.fontScale.toDouble())

    windowManager?.let { manager ->
      val display = manager.defaultDisplay

      val displaymetrics = DisplayMetrics()
      // getMetrics fills the DisplayMetrics instance passed to it, so every read below depends on
      // this call coming first.
      display.getMetrics(displaymetrics)

      // Rotation is the platform's quarter-turn constant, in the range 0 to 3.
      dataCollection.putInt(DEVICE_DISPLAY_ROTATION, display.rotation)
      dataCollection.putDouble(DEVICE_DISPLAY_DENSITY, displaymetrics.density.toDouble())
      dataCollection.putInt(DEVICE_DISPLAY_DPI, displaymetrics.densityDpi)
      dataCollection.putInt(DEVICE_DISPLAY_HEIGHT, displaymetrics.heightPixels)
      dataCollection.putDouble(DEVICE_DISPLAY_SCALED_DENSITY, displaymetrics.scaledDensity.toDouble())
      dataCollection.putInt(DEVICE_DISPLAY_WIDTH, displaymetrics.widthPixels)
      dataCollection.putDouble(DEVICE_DISPLAY_X_DPI, displaymetrics.xdpi.toDouble())
      dataCollection.putDouble(DEVICE_DISPLAY_YDPI, displaymetrics.ydpi.toDouble())
    }
  }

  private fun collectSensor(
    reactApplicationContext: ReactApplicationContext,
    dataCollection: WritableMap) {
    try {
      // This is a hard cast, but a ClassCastException is an Exception, so it is caught below and
      // leaves the sensor key absent.
      val sensorManager =
        reactApplicationContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
      val deviceSensors = sensorManager.getSensorList(Sensor.TYPE_ALL)
      val sensorInfo = Arguments.createMap()
      for (sensor in deviceSensors) {
        // Sensors are keyed by name, so two sensors with the same name keep only the later one.
        // Vendor "V" with version 2 is stored as "V/2".
        sensorInfo.putString(sensor.name, sensor.vendor + "/" + sensor.version)
      }
      dataCollection.putMap(DEVICE_SENSORS, sensorInfo)
    } catch (t: Exception) {
    }
  }

  private fun collectBattery(
    reactApplicationContext: ReactApplicationContext,
    dataCollection: WritableMap) {
    try {
      val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
      // A null receiver returns the sticky battery intent without registering anything. If no
      // sticky intent exists, !! throws, the catch below swallows it, and the battery key is
      // skipped.
      val batteryStatus: Intent = reactApplicationContext.registerReceiver(null, filter)!!

      // Every extra defaults to -1, so a missing value is distinguishable from a real zero. Level
      // and scale are sent raw; for example, 45 out of 100 means 45 percent.
      val level: Int = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
      val scale: Int = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
      val temperature: Int = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1)
      val voltage: Int = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1)
      val health: Int = batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, -1)

      val status: Int = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1)

      // A full battery also counts as charging, so "charging" means plugged in and not
      // discharging.
      val isCharging: Boolean = status == BatteryManager.BATTERY_STATUS_CHARGING ||
        status == BatteryManager.BATTERY_STATUS_FULL

      // How are we charging?
      val chargePlug: Int = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)

      // All battery fields are nested under the single battery key, not spread across the
      // top-level map.
      val batteryStatusData = Arguments.createMap()
      batteryStatusData.putInt("level", level)
      batteryStatusData.putInt("scale", scale)
      batteryStatusData.putInt("status", status)
      batteryStatusData.putBoolean("charging", isCharging)
      batteryStatusData.putInt("chargeplug", chargePlug)
      batteryStatusData.putInt("temperature", temperature)
      batteryStatusData.putInt("voltage", voltage)
      batteryStatusData.putInt("health", health)

      dataCollection.putMap(DEVICE_BATTERY, batteryStatusData)
    } catch (t: Exception) {
    }
  }

  private fun collectCarrier(
    reactApplicationContext: ReactApplicationContext,
    dataCollection: WritableMap) {
    // ANDROID_ID is read without any permission check and outside any try, so a failure here
    // rejects the whole result.
    dataCollection.putString(DEVICE_PHONE_ANDROID_ID, Settings.Secure.getString(reactApplicationContext.getContentResolver(), Settings.Secure.ANDROID_ID))

    val carrierManager =
      (reactApplicationContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)

    carrierManager?.let { manager ->
      if (checkReadPhoneStatePermission(reactApplicationContext)) {
        dataCollection.putString(
          DEVICE_PHONE_LINE1_NUMBER,
          try { manager.line1Number } catch (e: SecurityException) { null } ?: ""
        )
        dataCollection.putString(
          DEVICE_PHONE_DEVICE_ID,
          try { manager.deviceId } catch (e: SecurityException) { null } ?: ""
        )
        // Unlike its neighbours, this read has no SecurityException guard, so a refusal here
        // propagates and rejects the promise.
        dataCollection.putString(
          DEVICE_PHONE_SOFTWARE_VERSION,
          manager.deviceSoftwareVersion ?: ""
        )
        dataCollection.putString(
          DEVICE_PHONE_SIM_SERIAL,
          try { manager.simSerialNumber } catch (e: SecurityException) { null } ?: ""
        )
      }

      // The SIM operator and network operator name are written whether or not the permission above
      // was granted.
      manager.simOperator
        .let { dataCollection.putString(DEVICE_PHONE_SIM_OP, it) }

      manager.networkOperatorName
        .let { dataCollection.putString(DEVICE_PHONE_SIM_NETWORK_OP, it) }
    }
  }

  private fun collectNetwork(
    reactApplicationContext: ReactApplicationContext,
    dataCollection: WritableMap) {
    val wifiManager =
      reactApplicationContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE) as? WifiManager

    // Both conditions must hold; otherwise none of the Wi-Fi or DHCP keys are written.
    if (ContextCompat.checkSelfPermission(reactApplicationContext, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED && wifiManager != null) {
      dataCollection.putString(DEVICE_WIFI_BSSSID, wifiManager.connectionInfo.bssid ?: "")
      dataCollection.putString(DEVICE_WIFI_SSID, wifiManager.connectionInfo.ssid ?: "")
      dataCollection.putString(DEVICE_WIFI_MAC_ADDRESS, wifiManager.connectionInfo.macAddress ?: "")
      // The Wi-Fi IP is stored as the raw int, whereas the DHCP addresses below go through
      // intToIp.
      dataCollection.putInt(DEVICE_WIFI_IP_ADDRESS, wifiManager.connectionInfo.ipAddress)
      dataCollection.putInt(DEVICE_WIFI_RSSI, wifiManager.connectionInfo.rssi)
      dataCollection.putInt(DEVICE_WIFI_LINK_SPEED, wifiManager.connectionInfo.linkSpeed)
      // intToIp treats the int's lowest byte as the first octet. For example, 0x0101A8C0 becomes
      // 192.168.1.1.
      dataCollection.putString(DEVICE_DHCP_IP_ADDRESS, intToIp(wifiManager.dhcpInfo.ipAddress))
      dataCollection.putString(DEVICE_DHCP_GATEWAY, intToIp(wifiManager.dhcpInfo.gateway))
      dataCollection.putString(DEVICE_DHCP_DNS1, intToIp(wifiManager.dhcpInfo.dns1))
      dataCollection.putString(DEVICE_DHCP_DNS2, intToIp(wifiManager.dhcpInfo.dns2))
      dataCollection.putString(DEVICE_DHCP_SERVER_ADDRESS, intToIp(wifiManager.dhcpInfo.serverAddress))
      // The netmask and lease duration stay raw ints, with no dotted conversion.
      dataCollection.putInt(DEVICE_DHCP_NETMASK, wifiManager.dhcpInfo.netmask)
      dataCollection.putInt(DEVICE_DHCP_LEASE_DURATION, wifiManager.dhcpInfo.leaseDuration)
    }

    // Any exception in this block ends the method. Keys already written stay in the map, and the
    // ones after the throw are missing.
    try {
      val connManager =
        reactApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
      connManager?.let { manager ->
        val networkInfo = manager.activeNetworkInfo
        // activeNetworkInfo is null with no active network, which stores null for both type names.
        dataCollection.putString(DEVICE_NETINFO_TYPENAME, networkInfo?.typeName)
        dataCollection.putString(DEVICE_NETINFO_SUBTYPENAME, networkInfo?.subtypeName)
        // Each helper scans the interfaces again independently and returns an empty string when
        // wlan0 has no matching entry.
        dataCollection.putString(DEVICE_NETINFO_MAC_ADDRESS_WLAN0, getMACAddress(WLAN))
        dataCollection.putString(DEVICE_NETINFO_IP_ADDRESS_WLAN0, getIPAddress(WLAN, false))
        dataCollection.putString(DEVICE_NETINFO_IPV4_ADDRESS_WLAN0, getIPAddress(WLAN, true))
      }
    } catch (e: Exception) {
      // The early return only ends collectNetwork, and getDeviceData carries on with
      // collectOthers.
      return
    }
  }

  private fun collectOthers(
    reactApplicationContext: ReactApplicationContext,
    dataCollection: WritableMap) {
    // Elapsed realtime includes deep sleep; uptimeMillis excludes it. Both are stored as strings
    // because they are Longs.
    dataCollection.putString(DEVICE_SYSTEM_REAL_TIME, SystemClock.elapsedRealtime().toString())
    dataCollection.putString(DEVICE_SYSTEM_UP_TIME, SystemClock.uptimeMillis().toString())
    // -1 is stored when the brightness setting cannot be found.
    dataCollection.putInt(DEVICE_SYSTEM_BRIGHTNESS, Settings.System.getInt(reactApplicationContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1))

    val runtime = Runtime.getRuntime()
    // These Runtime figures describe this process's VM heap, not device RAM.
    dataCollection.putString(DEVICE_SYSTEM_TOTAL_MEM, runtime.totalMemory().toString())
    dataCollection.putString(DEVICE_SYSTEM_FREE_MEM, runtime.freeMemory().toString())
    dataCollection.putString(DEVICE_SYSTEM_PROCS, runtime.availableProcessors().toString())

    // The country and language come from the configuration's primary locale.
    dataCollection.putString(DEVICE_SYSTEM_LOCALE_COUNTRY, reactApplicationContext.resources.configuration.locale.getCountry())
    dataCollection.putString(DEVICE_SYSTEM_LOCALE_LANGUAGE, reactApplicationContext.resources.configuration.locale.getLanguage())
    dataCollection.putString(DEVICE_SYSTEM_TIMEZONE_ID, TimeZone.getDefault().getID())

    dataCollection.putString(DEVICE_SYSTEM_OS_NAME, System.getProperty("os.name"))
    dataCollection.putString(DEVICE_SYSTEM_OS_ARCH, System.getProperty("os.arch"))
    dataCollection.putString(DEVICE_SYSTEM_OS_VERSION, System.getProperty("os.version"))

    val env = Arguments.createArray()

    // Only the environment values are kept, not their names. Their order follows the map's
    // iteration order, so the array cannot be matched back to variables.
    for (value in System.getenv().values) {
      env.pushString(value)
    }

    dataCollection.putArray(DEVICE_SYSTEM_ENV, env)

    dataCollection.putInt(
      DEVICE_SYSTEM_PROCESS_PID,
      Process.myPid()
    )
    // The process name is an empty string when no running entry matches this process's pid.
    dataCollection.putString(
      DEVICE_SYSTEM_PROCESS_NAME,
      getCurrentProcessName(reactApplicationContext)
    )
  }

  /**
   * Matches this process's pid against the running app processes list. It returns an empty string
   * when the list is null or has no matching entry; the hard cast is not caught here.
   */
  private fun getCurrentProcessName(ctx: Context): String {
    val pid = Process.myPid()
    val manager = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val processes = manager.runningAppProcesses ?: return ""
    for (processInfo in processes) {
      if (processInfo.pid == pid) {
        return processInfo.processName
      }
    }

    return ""
  }

  /**
   * On P and later the serial needs READ_PHONE_STATE, and without it the result is null, as it is
   * when the platform refuses it (Android 10 and later). Earlier versions read Build.SERIAL directly.
   */
  private fun getBuildSerial(reactApplicationContext: ReactApplicationContext): String? {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      val hasReadPhoneStatePermission =
        checkReadPhoneStatePermission(reactApplicationContext)
      return if (hasReadPhoneStatePermission) {
        try { Build.getSerial() } catch (e: SecurityException) { null }
      } else {
        null
      }
    } else {
      return Build.SERIAL
    }
  }

  /**
   * Get the IP address of the given interface
   */
  private fun getIPAddress(interfaceName: String, isIPv4: Boolean): String {
    // Returns the first interface that parseIp accepts. A SocketException while listing interfaces
    // yields an empty string.
    try {
      val interfaces: List<NetworkInterface> =
        Collections.list(NetworkInterface.getNetworkInterfaces())
      for (networkInterface in interfaces) {
        // The Pair carries a match flag plus the address, so a non-matching interface can be
        // skipped without relying on an empty-string sentinel alone.
        val (match, addr) = parseIp(networkInterface, interfaceName, isIPv4)
        if (match) {
          return addr
        }
      }
    } catch (ignored: SocketException) {
    }
    return ""
  }

  /**
   * Convert int to IP address
   */
  private fun intToIp(addr: Int): String =
    (addr and 0xff).toString() + "." +
      (addr shr 8 and 0xff) + "." +
      (addr shr 16 and 0xff) + "." +
      (addr shr 24 and 0xff)

  /**
   * Parse IP Address
   */
  private fun parseIp(networkInterface: NetworkInterface,
                      interfaceName: String?,
                      isIPv4: Boolean): Pair<Boolean, String> {
    // If the intf has an interfaceName and that interfaceName differs from the current one,
    // then we might not be interested in this interfaceName
    val none = false to ""
    // A null interfaceName skips this name filter, leaving VALID_INTERFACES as the only gate.
    if (interfaceName != null && !networkInterface.name.equals(interfaceName, ignoreCase = true)) {
      return none
    }

    /**
     * Only allow a specific set of interfaces.
     */
    if (!VALID_INTERFACES.contains(networkInterface.name)) {
      // This check is case-sensitive, so an interface named "WLAN0" passes the ignoreCase test
      // above but is rejected here.
      return none
    }

    // Addresses are tried in enumeration order, and the first non-loopback address of the
    // requested family wins.
    val addresses: List<InetAddress> = Collections.list(networkInterface.inetAddresses)

    for (address in addresses) {
      if (!address.isLoopbackAddress) {
        val ipAddr = parseAddress(address, isIPv4)

        // A blank result means the address was the wrong family, so the loop moves on to the next
        // one.
        if (ipAddr.isNotBlank()) {
          return true to ipAddr
        }
      }
    }

    return none
  }

  private fun parseAddress(
    address: InetAddress, isIPv4: Boolean): String = if (isIPv4) parseIPv4(address) else parseIPv6(address)

  /**
   * Any non-IPv4 address maps to an empty string, which parseIp treats as no match.
   */
  private fun parseIPv4(address: InetAddress): String = if (address is Inet4Address) address.getHostAddress() ?: "" else ""

  /**
   * The zone suffix is stripped from IPv6 addresses, so "fe80::1%wlan0" becomes "fe80::1".
   */
  private fun parseIPv6(address: InetAddress): String =
    (address as? Inet6Address)?.hostAddress?.let { removeScopeSuffix(it) } ?: ""

  /**
   * Remove the IPv6 scope suffix of an IP address
   */
  private fun removeScopeSuffix(value: String): String {
    // Everything from the first '%' onward is dropped; a value without '%' is returned unchanged.
    val scopePos = value.indexOf("%")
    return if (scopePos >= 0) value.substring(0, scopePos) else value
  }

  /**
   * Get MAC Address of different interfaces
   */
  private fun getMACAddress(interfaceName: String?): String {
    // Walks the interfaces the same way getIPAddress does and returns the first accepted MAC, or
    // an empty string.
    try {
      val interfaces: List<NetworkInterface> =
        Collections.list(NetworkInterface.getNetworkInterfaces())
      for (networkInterface in interfaces) {
        val (match, mac) = parseMac(networkInterface, interfaceName)

        if (match) {
          return mac
        }
      }
    } catch (ignored: SocketException) {
    }
    return ""
  }

  /**
   * Parse the MAC address
   */
  private fun parseMac(
    networkInterface: NetworkInterface,
    interfaceName: String?): Pair<Boolean, String> {
    val none = false to ""
    // If the intf has an interfaceName and that interfaceName differs from the current one,
    // then we might not be interested in this interfaceName
    if (interfaceName != null && !networkInterface.name.equals(interfaceName, ignoreCase = true)) {
      return none
    }

    /**
     * Only allow a specific set of interfaces.
     */
    if (!VALID_INTERFACES.contains(networkInterface.name)) {
      return none
    }

    // A null hardware address counts as no match, so the search continues with the next interface.
    val mac = networkInterface.hardwareAddress ?: return none

    val buf = StringBuilder()
    // %02X formats each byte as two uppercase hex digits and treats negative bytes as unsigned.
    // For example, bytes 0x02 and 0xAB give "02:AB:" before the trim below.
    for (octet in mac) buf.append(String.format("%02X:", octet))
    // The trailing colon is removed. An empty address still returns a match, with an empty string.
    if (buf.isNotEmpty()) buf.deleteCharAt(buf.length - 1)

    return true to buf.toString()
  }

  /**
   * Get READ_PHONE_STATE permission status.
   *
   * @return [Boolean].
   */
  private fun checkReadPhoneStatePermission(reactApplicationContext: ReactApplicationContext): Boolean {
    // This is shared by collectCarrier and getBuildSerial, so both gate their telephony reads on
    // the same check.
    val permissionStatus: Int = ContextCompat.checkSelfPermission(reactApplicationContext, Manifest.permission.READ_PHONE_STATE)
    return permissionStatus == PackageManager.PERMISSION_GRANTED
  }
}
