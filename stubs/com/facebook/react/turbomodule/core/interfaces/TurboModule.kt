/* Stand-in for React Native's TurboModule marker (see com/facebook/react/ReactHost.kt). */
package com.facebook.react.turbomodule.core.interfaces

interface TurboModule
