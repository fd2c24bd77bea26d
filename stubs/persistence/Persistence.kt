// Stand-in for a data-transport event store that runs its actions in a critical section.
package persistence

import java.util.concurrent.Callable

class EventStore {
    val persisted = LinkedHashMap<String, MutableList<Any?>>()

    fun runCriticalSection(action: Callable<*>): Any? = synchronized(this) { action.call() }
}
