/*
 * Declares a React Native native module bound to the application context; its companion offers one
 * static, Java-callable way to settle a promise.
 */
package com.pnutdownloader

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class FFmpegModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    companion object {
        /** Hands a command's result back to JavaScript. */
        @JvmStatic
        fun resolvePromise(promise: Promise, value: String) = promise.resolve(value)
    }
}
