/* Stand-in for React Native's ViewManager (see com/facebook/react/ReactHost.kt): this app makes none. */
package com.facebook.react.uimanager

/**
 * No members here, unlike React Native's abstract ViewManager.
 */
abstract class ViewManager<T, C>
