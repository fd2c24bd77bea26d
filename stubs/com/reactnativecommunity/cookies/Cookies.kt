// Stand-in for a cookie-manager library's native module.
package com.reactnativecommunity.cookies

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class CookieManagerModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context)
