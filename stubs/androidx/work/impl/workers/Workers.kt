// Stand-in for WorkManager's constraint-tracking worker: the state its delegate settles.
package androidx.work.impl.workers

import android.content.Context
import concurrency.SettableResult
import workbase.ListenableWorker
import workbase.WorkerParameters

class ConstraintTrackingWorker(val i_2: Context, val q: WorkerParameters) {
    val u = Any()
    var v = false
    val w = SettableResult()
    var x: ListenableWorker? = null
    val t get() = q

    /** Told by its constraints tracker that a constraint of its spec is no longer met. */
    fun onConstraintsNotMet() = synchronized(u) { v = true }
}
