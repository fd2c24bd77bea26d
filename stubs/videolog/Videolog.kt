// Stand-in for a video player library's debug log, writing to android.util.Log.
package videolog

import android.util.Log

object DebugLog {
    @JvmStatic fun e(tag: String, message: String) = Log.e(tag, message)
}
