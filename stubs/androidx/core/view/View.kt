// Stand-in for the core view compat's surface sync group.
package androidx.core.view

import android.view.AttachedSurfaceControl

class SyncGroup {
    val surfaces = ArrayList<AttachedSurfaceControl>()

    /** Adds a surface once and runs its ready callback. */
    fun add(surface: AttachedSurfaceControl, ready: Runnable): Boolean {
        if (surface in surfaces) return false
        surfaces.add(surface)
        ready.run()
        return true
    }
}

object z0_2 {
    @JvmStatic fun h() = SyncGroup()
}
