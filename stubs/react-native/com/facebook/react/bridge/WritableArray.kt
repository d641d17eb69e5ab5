// Stand-in for React Native's bridge class (React Native is the host; its bridge maps are native code), written for this project.
package com.facebook.react.bridge

/**
 * Only pushString exists here; React Native's WritableArray also pushes numbers, booleans, maps
 * and arrays.
 */
interface WritableArray {
  fun pushString(value: String?)
}

internal class SimpleWritableArray : WritableArray {
  private val values = ArrayList<String?>()

  override fun pushString(value: String?) { values.add(value) }
  override fun toString() = values.toString()
}
