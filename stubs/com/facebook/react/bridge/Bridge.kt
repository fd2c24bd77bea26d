// Stand-in for React Native's bridge: contexts, native modules, promises and readable maps.
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper

interface NativeModule

open class ReactContext(base: Context) : ContextWrapper(base)

class ReactApplicationContext(base: Context) : ReactContext(base)

abstract class ReactContextBaseJavaModule(val reactApplicationContext: ReactApplicationContext) : NativeModule

class Promise {
    var value: Any? = null

    fun resolve(value: Any?) {
        this.value = value
    }
}

class ReadableMap(val values: Map<String, Any?>)
