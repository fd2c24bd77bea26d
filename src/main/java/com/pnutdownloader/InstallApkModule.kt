/*
 * Declares a React Native native module holding only the application context.
 */
package com.pnutdownloader

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class InstallApkModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context)
