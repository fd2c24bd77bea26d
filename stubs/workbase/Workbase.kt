// Stand-in for WorkManager's worker base: results, parameters, the listenable worker, its logger and factory.
package workbase

import android.content.Context
import android.util.Log
import concurrency.SettableResult
import futures.ListenableResult
import java.util.UUID
import java.util.concurrent.Executor

class FailureResult

class RetryResult

class SuccessResult

class InputData(private val values: Map<String, String>) {
    fun b(key: String) = values[key]
}

class WorkerParameters(val a: UUID, val b: InputData, val c: Executor)

open class ListenableWorker(context: Context, val parameters: WorkerParameters) {
    val foregroundInfo = SettableResult()

    open fun startWork(): ListenableResult = SettableResult().apply { set(SuccessResult()) }

    fun requestForegroundInfo(): ListenableResult = foregroundInfo
}

object WorkLogger {
    @JvmStatic fun get() = this

    fun log(tag: String, message: String) {
        Log.e(tag, message)
    }
}

object WorkerCreator {
    /** Builds the named worker class, or gives null when it cannot be built. */
    @JvmStatic fun create(context: Context, className: String, parameters: WorkerParameters): ListenableWorker? = try {
        Class.forName(className).getConstructor(Context::class.java, WorkerParameters::class.java).newInstance(context, parameters) as ListenableWorker
    } catch (e: Exception) {
        null
    }
}
