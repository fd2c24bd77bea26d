// Stand-in for the view drag helper: its drag state, edge size and view slide.
package androidx.customview.widget

import android.view.View

class g_2(val o: Int, var dragState: Int = 0) {
    fun p(state: Int) {
        dragState = state
    }

    /** Still settling while the drag state is 2. */
    fun g() = dragState == 2

    fun s(view: View, left: Int, top: Int): Boolean {
        view.offsetLeftAndRight(left - view.left)
        view.offsetTopAndBottom(top - view.top)
        return true
    }
}
