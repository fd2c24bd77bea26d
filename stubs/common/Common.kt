// Stand-in for shared library pieces: the constraints tracker, emoji metadata, video events and work ids.
package common

import android.graphics.Typeface
import androidx.work.impl.WorkSpec
import androidx.work.impl.workers.ConstraintTrackingWorker
import util.MetadataList
import workruntime.Trackers

class ConstraintsTracker(private val trackers: Trackers, private val callback: ConstraintTrackingWorker) {
    private var specs: List<WorkSpec> = emptyList()

    init {
        trackers.followers.add(this)
    }

    fun replace(specs: List<WorkSpec>) {
        this.specs = specs
    }

    fun onConstraintNotMet(constraint: String) {
        if (specs.any { constraint in it.constraints }) callback.onConstraintsNotMet()
    }

    /**
     * An unknown id gives false here; WorkManager's tracker gives true unless one of its
     * controllers finds that spec constrained.
     */
    fun areAllConstraintsMet(id: String) = specs.any { spec -> spec.id == id && spec.constraints.none { it in trackers.unmet } }
}

class DataRepository(val typeface: Typeface, val metadata: MetadataList)

class VideoEventDispatcher(val listener: Any?)

data class WorkGenerationId(val workSpecId: String, val generation: Int)
