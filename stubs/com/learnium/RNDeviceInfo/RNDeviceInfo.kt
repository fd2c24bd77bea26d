// Stand-in for a device-info library's native module.
package com.learnium.RNDeviceInfo

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class RNDeviceModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context)
