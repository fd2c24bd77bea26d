// Stand-in for a data-transport event scheduler, and a task host with its executor.
package scheduling

import transport.Callback
import java.util.concurrent.Executor
import java.util.logging.Logger

class EventScheduler(val backends: Map<String, Callback>, val guard: Any) {
    companion object {
        @JvmField val LOGGER: Logger = Logger.getLogger(EventScheduler::class.java.name)
    }
}

class TaskHost(val executor: Executor) {
    val completedIndices = ArrayList<Int>()
}
