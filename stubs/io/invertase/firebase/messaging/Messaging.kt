// Stand-in for a React Native Firebase library's messaging module.
package io.invertase.firebase.messaging

import android.os.Bundle
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReadableMap

class ReactNativeFirebaseMessagingModule(context: ReactApplicationContext, var initialNotification: Bundle? = null) : ReactContextBaseJavaModule(context) {

    companion object {
        /** Hands out the notification that opened the app, once. */
        @JvmStatic fun e(module: ReactNativeFirebaseMessagingModule): Any? =
            module.initialNotification.also { module.initialNotification = null }

        /** Turns a message map from JavaScript into a bundle of strings. */
        @JvmStatic fun m(map: ReadableMap): Any? = Bundle().apply { map.values.forEach { (key, value) -> putString(key, value?.toString()) } }
    }
}
