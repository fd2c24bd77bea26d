// Stand-in for logging helpers of the apps' libraries, writing to android.util.Log.
package logging

import android.util.Log

object AppLog {
    @JvmStatic fun logException(tag: String, message: String, e: Throwable) {
        Log.e(tag, message, e)
    }
}

class LogLevel(private val minLevel: Int = Log.WARN) {
    fun isLoggable(level: Int) = level >= minLevel
}

object DebugLog {
    @JvmField val delegate = LogLevel()

    @JvmStatic fun error(tag: String, message: String) {
        Log.e(tag, message)
    }

    @JvmStatic fun verbose(source: Class<*>, arg: Any?, format: String) {
        if (delegate.isLoggable(Log.VERBOSE)) Log.v(source.simpleName, String.format(format, arg))
    }
}

object LogPrinter {
    @JvmStatic fun println(priority: Int, tag: String, message: String) = Log.println(priority, tag, message)
}
