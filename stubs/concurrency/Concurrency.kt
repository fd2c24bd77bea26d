// Stand-in for a futures library's settable, listenable result and its cancellation marker.
package concurrency

import futures.ListenableResult
import java.util.concurrent.Executor

/**
 * Unlike a Guava-style settable future, this offers no get or isDone, and setFuture only copies
 * state from another SettableResult.
 */
class CancellationMarker

class SettableResult : ListenableResult {
    @Volatile var state: Any? = null
        private set
    private var done = false
    private val listeners = ArrayList<Pair<Runnable, Executor>>()

    fun set(value: Any?) = complete(value)

    fun cancel(mayInterruptIfRunning: Boolean) = complete(CancellationMarker())

    /** Takes the other result's value once it completes. */
    fun setFuture(future: ListenableResult) = future.addListener({ set((future as SettableResult).state) }, Runnable::run)

    override fun addListener(listener: Runnable, executor: Executor) {
        if (synchronized(this) { done || !listeners.add(listener to executor) }) executor.execute(listener)
    }

    private fun complete(value: Any?): Boolean {
        val waiting = synchronized(this) {
            if (done) return false
            state = value
            done = true
            ArrayList(listeners).also { listeners.clear() }
        }
        waiting.forEach { (listener, executor) -> executor.execute(listener) }
        return true
    }
}
