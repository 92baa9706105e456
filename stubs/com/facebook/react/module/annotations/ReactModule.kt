/* Stand-in for React Native's module annotation (see com/facebook/react/ReactHost.kt). */
package com.facebook.react.module.annotations

/**
 * Only the name is kept here; React Native's annotation also takes other module flags.
 */
annotation class ReactModule(val name: String)
