// Stand-in for a data-transport event scheduler and its log, and a task host with its executor.
package scheduling

import android.util.Log
import transport.Callback
import java.util.concurrent.Executor

class TransportLog(private val tag: String) {
    fun warning(message: String) = Log.w(tag, message)
}

class EventScheduler(val backends: Map<String, Callback>, val guard: Any) {
    companion object {
        @JvmField val LOGGER = TransportLog("EventScheduler")
    }
}

class TaskHost(val executor: Executor) {
    val completedIndices = ArrayList<Int>()
}
