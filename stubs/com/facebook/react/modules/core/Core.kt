// Stand-in for React Native's core modules: back-button handling and the choreographer.
package com.facebook.react.modules.core

import com.facebook.react.internal.ChoreographerProvider

interface DefaultHardwareBackBtnHandler {
    fun invokeDefaultOnBackPressed()
}

object DeviceEventManagerModule {
    /**
     * Calls the handler directly; React Native's version first asserts that it runs on the UI
     * thread.
     */
    @JvmStatic fun a(handler: DefaultHardwareBackBtnHandler) = handler.invokeDefaultOnBackPressed()
}

class ReactChoreographer {
    var provider: ChoreographerProvider? = null
    var frameCallbackPosted = false

    companion object {
        @JvmStatic fun c(choreographer: ReactChoreographer, provider: ChoreographerProvider) {
            choreographer.provider = provider
        }

        @JvmStatic fun b(choreographer: ReactChoreographer) {
            choreographer.frameCallbackPosted = true
        }
    }
}
