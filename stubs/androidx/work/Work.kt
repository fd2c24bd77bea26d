// Stand-in for WorkManager's synchronous worker and the future that receives its result.
package androidx.work

import java.util.concurrent.Callable

class WorkFuture {
    var result: Any? = null
    var failure: Throwable? = null

    fun i(value: Any?) {
        result = value
    }

    fun j(throwable: Throwable) {
        failure = throwable
    }
}

class Worker(private val work: Callable<Any?>, val t: WorkFuture = WorkFuture()) {
    fun g(): Any? = work.call()
}
