// Stand-in for React Native's view managers and their registry.
package com.facebook.react.uimanager

abstract class ViewManager<T, C>

object ViewManagerRegistry {
    @JvmStatic fun b(managers: ArrayList<*>) = managers.clear()
}
