// Stand-in for a constraint watcher that passes the tracked state to its callback.
package constraints

class ConstraintWatcher(val callback: ((Any?) -> Unit)?) {
    var currentValue: Any? = null

    fun notifyCallback(callback: ((Any?) -> Unit)?, value: Any?) {
        callback?.invoke(value)
    }
}
