// Stand-in for a React Native Firebase library's utils module.
package io.invertase.firebase.utils

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class ReactNativeFirebaseUtilsModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context)
