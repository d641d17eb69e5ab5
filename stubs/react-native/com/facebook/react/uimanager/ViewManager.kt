// Stand-in for React Native's class of this name (React Native is the host), written for this project.
package com.facebook.react.uimanager

abstract class ViewManager<T, C>
