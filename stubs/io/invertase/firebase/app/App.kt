// Stand-in for a React Native Firebase library's app module.
package io.invertase.firebase.app

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class ReactNativeFirebaseAppModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context)
