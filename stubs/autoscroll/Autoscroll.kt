// Stand-in for the list auto-scroll helper and its ramped scroller.
package autoscroll

import android.view.View
import android.widget.AbsListView

class ScrollRamp(private val rampUpDuration: Int, val rampDownDuration: Int, val targetVelocity: Float) {
    var startTime = 0L
    var stopTime = -1L
    var deltaTime = 0L
    var stopValue = 0f

    fun getValueAt(time: Long): Float =
        if (stopTime < 0 || time < stopTime) ((time - startTime).toFloat() / rampUpDuration).coerceIn(0f, 1f) * 0.5f
        else stopValue * (1 - ((time - stopTime).toFloat() / rampDownDuration).coerceIn(0f, 1f))
}

class ListAutoScroller(val listView: AbsListView, val scroller: ScrollRamp) {
    val scrollView: View get() = listView
    var animating = false
    var needsReset = false
    var needsCancel = false

    fun shouldAnimate(): Boolean {
        val velocity = scroller.targetVelocity
        return velocity != 0f && listView.canScrollList(if (velocity > 0) 1 else -1)
    }
}
