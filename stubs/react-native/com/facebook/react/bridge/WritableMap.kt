// Stand-in for React Native's bridge class (React Native is the host; its bridge maps are native code), written for this project.
package com.facebook.react.bridge

/**
 * Stores each value as given in an insertion-ordered map; toHashMap copies shallowly, keeping
 * nested WritableMaps where React Native returns HashMaps.
 */
interface WritableMap {
  fun putString(key: String, value: String?)
  fun putInt(key: String, value: Int)
  fun putDouble(key: String, value: Double)
  fun putBoolean(key: String, value: Boolean)
  fun putMap(key: String, value: WritableMap?)
  fun putArray(key: String, value: WritableArray?)
  fun hasKey(key: String): Boolean
  fun getString(key: String): String?
  fun getInt(key: String): Int
  fun getMap(key: String): WritableMap?
  fun toHashMap(): HashMap<String, Any?>
}

internal class SimpleWritableMap : WritableMap {
  private val values = LinkedHashMap<String, Any?>()

  override fun putString(key: String, value: String?) { values[key] = value }
  override fun putInt(key: String, value: Int) { values[key] = value }
  override fun putDouble(key: String, value: Double) { values[key] = value }
  override fun putBoolean(key: String, value: Boolean) { values[key] = value }
  override fun putMap(key: String, value: WritableMap?) { values[key] = value }
  override fun putArray(key: String, value: WritableArray?) { values[key] = value }
  override fun hasKey(key: String) = values.containsKey(key)
  override fun getString(key: String) = values[key] as String?
  override fun getInt(key: String) = values[key] as Int
  override fun getMap(key: String) = values[key] as WritableMap?
  override fun toHashMap() = HashMap(values)
  override fun toString() = values.toString()
}
