package app.bridge.tasks

import persistence.EventStore
import scheduling.EventScheduler
import tracking.EventContext
import java.util.concurrent.Callable

/**
 * Persists an encoded event in the scheduler's store, under its backend's name. The kind is carried
 * like the other tasks' kinds; the scheduler uses only kind 1, persist.
 */
class PersistEventAction(
    val scheduler: EventScheduler,
    val request: EventContext,
    val event: Any?,
    val kind: Int
) : Callable<Any?> {
    override fun call(): Any? {
        val store = scheduler.guard as EventStore
        store.persisted.getOrPut(request.backendName) { ArrayList() }.add(event)
        return null
    }
}
