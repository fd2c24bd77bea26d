// Stand-in for shared library pieces: the constraints tracker, emoji metadata, video events and work ids.
package common

import android.graphics.Typeface
import androidx.work.impl.WorkSpec
import util.MetadataList
import workruntime.Trackers

class ConstraintsTracker(private val trackers: Trackers, callback: Any) {
    private var specs: List<WorkSpec> = emptyList()

    fun replace(specs: List<WorkSpec>) {
        this.specs = specs
    }

    fun areAllConstraintsMet(id: String) = specs.any { spec -> spec.id == id && spec.constraints.none { it in trackers.unmet } }
}

class DataRepository(val typeface: Typeface, val metadata: MetadataList)

class VideoEventDispatcher(val listener: Any?)

data class WorkGenerationId(val workSpecId: String, val generation: Int)
