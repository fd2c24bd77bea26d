// Stand-in for the notification library's core entry point and logger.
package app.notifee.core

import android.content.Context
import android.util.Log
import core.NotifeeCoreSource

object Notifee {
    @JvmStatic fun getContext(): Context = NotifeeCoreSource.appContext
}

object Logger {
    @JvmStatic fun w(tag: String, message: String) {
        Log.w(tag, message)
    }
}
