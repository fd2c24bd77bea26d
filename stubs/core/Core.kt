// Stand-in for the notification library's core context source, work data and work results.
package core

import android.content.Context
import workbase.SuccessResult

object NotifeeCoreSource {
    @JvmStatic lateinit var appContext: Context
}

class WorkData(val values: Map<String, Any?>)

object WorkResults {
    @JvmStatic fun defaultResult(): Any = SuccessResult()
}
