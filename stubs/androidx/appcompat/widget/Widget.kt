// Stand-in for app-compat widgets: the drop-down list, the search field and the toolbar.
package androidx.appcompat.widget

import android.content.Context
import android.widget.AutoCompleteTextView
import android.widget.ListView

class A0_2(context: Context, var A: Runnable?) : ListView(context) {
    var drawableStateRefreshed = false

    public override fun drawableStateChanged() {
        super.drawableStateChanged()
        drawableStateRefreshed = true
    }
}

class SearchView {
    class SearchAutoComplete(context: Context, var v: Boolean) : AutoCompleteTextView(context)
}

/**
 * A plain class here, unlike app-compat's Toolbar, which is a ViewGroup.
 */
class Toolbar {
    var overflowMenuShown = false

    fun v(): Boolean {
        overflowMenuShown = true
        return true
    }
}
