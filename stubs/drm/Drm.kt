// Stand-in for a media player's DRM event dispatcher and listener.
package drm

import source.PeriodId

class DrmEventDispatcher(val windowIndex: Int, val periodId: PeriodId?)

interface DrmEventListener {
    fun onDrmSessionError(windowIndex: Int, periodId: PeriodId?, error: Exception?)
}
