// Stand-in for a futures library: listenable and completed results, result callbacks and executors.
package futures

import java.util.concurrent.Executor

interface ListenableResult {
    fun addListener(listener: Runnable, executor: Executor)
}

interface ResultCallback<I, O> {
    fun apply(input: I?): ResultFuture<O>
}

class ResultFuture<T>(val value: T?)

typealias TaskExecutor = Executor

object TaskResult {
    @JvmField val EMPTY = ResultFuture<Void>(null)
}
