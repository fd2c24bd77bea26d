// Stand-in for lifecycle classes: live data, the process lifecycle dispatcher and its events.
package androidx.lifecycle

class A_2<T>(var f: Any? = k) {
    val a = Any()
    var value: T? = null
        private set

    fun i(value: T) {
        this.value = value
    }

    companion object {
        @JvmField val k = Any()
    }
}

class LifecycleEvents {
    val events = ArrayList<m_2>()

    fun e(event: m_2) {
        events.add(event)
    }
}

class G_2(var q: Int, var i: Int, val u: LifecycleEvents = LifecycleEvents(), var r: Boolean = false, var s: Boolean = false)

enum class m_2 { ON_PAUSE, ON_STOP }
