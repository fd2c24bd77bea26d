// Stand-in for a screens library: a screen wrapper, its wrapped view and a stack view.
package screens

import android.content.Context
import android.view.View
import android.widget.FrameLayout

open class ScreenWrapper

class WrappedScreen(private val view: View) : ScreenWrapper() {
    fun screenView() = view
}

class StackView(context: Context) : FrameLayout(context) {
    fun refresh() = requestLayout()
}
