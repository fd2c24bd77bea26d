// Stand-in for fragment pieces: a fragment, a special-effects operation and its container.
package androidx.fragment.app

import android.view.ViewGroup

class G_2 {
    val observers = ArrayList<Any>()
}

open class i {
    var completed = false

    fun a() {
        completed = true
    }
}

class h : i()

class m_2(val a: ViewGroup)

class w0_2
