// Stand-in for the play-services task completion source.
package com.google.android.gms.tasks

/**
 * Unlike the real class, it has no getTask().
 */
class TaskCompletionSource<T> {
    var value: T? = null
    var error: Exception? = null
    var complete = false

    fun setResult(result: T) {
        check(!complete) { "Task is already complete" }
        value = result
        complete = true
    }

    fun setException(exception: Exception) {
        check(!complete) { "Task is already complete" }
        error = exception
        complete = true
    }
}
