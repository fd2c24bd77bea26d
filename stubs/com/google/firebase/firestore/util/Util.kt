// Stand-in for Firestore's async queue helpers, function and listener types.
package com.google.firebase.firestore.util

import com.google.android.gms.tasks.TaskCompletionSource
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Semaphore

class AsyncQueue {
    companion object {
        @JvmStatic fun b(runnable: Runnable, errors: Array<Throwable?>, done: Semaphore) {
            try {
                runnable.run()
            } catch (t: Throwable) {
                errors[0] = t
            } finally {
                done.release()
            }
        }

        @Suppress("UNCHECKED_CAST")
        @JvmStatic fun c(callable: Callable<*>, executor: Executor, source: TaskCompletionSource<*>) = executor.execute {
            val target = source as TaskCompletionSource<Any?>
            try {
                target.setResult(callable.call())
            } catch (e: Exception) {
                target.setException(e)
            }
        }
    }
}

fun interface Function<F, T> {
    fun apply(input: F): T
}

fun interface Listener<T> {
    fun onValue(value: T?)
}
