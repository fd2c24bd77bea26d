// Stand-in for a React Native Firebase library's analytics module.
package io.invertase.firebase.analytics

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class ReactNativeFirebaseAnalyticsModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context)
