// Stand-in for the drawer layout, its drawer layout params and its drag callback.
package androidx.drawerlayout.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class e_2(width: Int, gravity: Int) : FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, gravity) {
    var c = false
}

class h(context: Context) : FrameLayout(context) {
    val lockModes = HashMap<View, Int>()
    var childTouchesCancelled = false

    fun findDrawerWithGravity(gravity: Int): View? =
        (0 until childCount).map(::getChildAt).firstOrNull { (it.layoutParams as? e_2)?.gravity == gravity }

    fun getDrawerLockMode(drawer: View) = lockModes[drawer] ?: 0

    /** Moves the drawer off its edge and ends its peek. */
    fun closeDrawer(drawer: View) {
        val params = drawer.layoutParams as e_2
        params.c = false
        drawer.offsetLeftAndRight(if (params.gravity == 3) -drawer.right else width - drawer.left)
    }

    fun cancelChildViewTouch() {
        childTouchesCancelled = true
    }
}

class g_2(val b: Int, val c: androidx.customview.widget.g_2, val e: h)
