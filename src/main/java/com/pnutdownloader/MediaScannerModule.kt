/*
 * Declares another React Native native module that holds only the application context.
 */
package com.pnutdownloader

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class MediaScannerModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context)
