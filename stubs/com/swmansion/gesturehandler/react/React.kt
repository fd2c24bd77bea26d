// Stand-in for a gesture-handler library's native module.
package com.swmansion.gesturehandler.react

class RNGestureHandlerModule {
    var installed = false

    companion object {
        @JvmStatic fun a(module: RNGestureHandlerModule) {
            module.installed = true
        }
    }
}
