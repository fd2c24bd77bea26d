// Stand-in for the concurrent-futures completer.
package androidx.concurrent.futures

class j_2 {
    var result: Any? = null
    var done = false

    fun a(value: Any?): Boolean {
        if (done) return false
        result = value
        done = true
        return true
    }
}
