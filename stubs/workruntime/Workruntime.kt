// Stand-in for WorkManager's runtime: the manager, its trackers, the processor and a worker runner.
package workruntime

import android.content.Context
import androidx.work.impl.WorkDatabase
import common.ConstraintsTracker
import common.WorkGenerationId
import concurrency.SettableResult

class Trackers {
    val unmet = HashSet<String>()
    val followers = ArrayList<ConstraintsTracker>()

    fun setMet(constraint: String, met: Boolean) {
        if (met) unmet.remove(constraint) else if (unmet.add(constraint)) followers.forEach { it.onConstraintNotMet(constraint) }
    }
}

class WorkManagerCore(val database: WorkDatabase, val trackers: Trackers) {
    companion object {
        private var instance: WorkManagerCore? = null

        /**
         * Builds a default instance on first call, whereas WorkManager throws unless it was
         * initialized or the application provides a configuration.
         */
        @JvmStatic fun getInstance(context: Context) = synchronized(this) { instance ?: WorkManagerCore(WorkDatabase(), Trackers()).also { instance = it } }
    }
}

class WorkProcessor(val workDatabase: WorkDatabase) {
    val finished = LinkedHashMap<WorkGenerationId, Boolean>()

    fun onExecuted(id: WorkGenerationId, needsReschedule: Boolean) {
        finished[id] = needsReschedule
    }
}

class WorkerRunner(val mCompleter: SettableResult)
