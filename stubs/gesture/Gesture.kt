// Stand-in for a gesture-handler library's handlers and their states.
package gesture

open class GestureHandler(var state: Int = 0) {
    /** Cancelling gives state 3, ending gives 5. */
    fun stop(cancel: Boolean) {
        state = if (cancel) 3 else 5
    }

    fun resetState() {
        state = 0
    }
}

typealias CancellableHandler = GestureHandler

typealias TimedHandler = GestureHandler

/** Activates (state 4) once its delay has elapsed. */
class DelayedHandler : GestureHandler() {
    fun onDelayElapsed() {
        state = 4
    }
}

/** Fails (state 1) when the next repetition did not come in time. */
class RepeatingHandler : GestureHandler() {
    fun onDelayElapsed() {
        state = 1
    }
}

class PendingHandler(var pending: Runnable?) : GestureHandler() {
    fun runPending() {
        pending?.run()
        pending = null
    }
}
