// Stand-in for React Native's bridge class (React Native is the host; its bridge maps are native code), written for this project.
package com.facebook.react.bridge

interface NativeModule {
  fun getName(): String
}
