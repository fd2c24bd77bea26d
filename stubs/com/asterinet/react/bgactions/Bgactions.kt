// Stand-in for a background-actions library's native module.
package com.asterinet.react.bgactions

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class BackgroundActionsModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context)
