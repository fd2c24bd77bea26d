// Stand-in for the image pipeline's deferred releaser: controllers waiting to be released.
package releaser

class ReleaseQueue(var pendingReleasables: ArrayList<*> = ArrayList<Any>(), var tempList: ArrayList<*> = ArrayList<Any>()) {
    val lock = Any()
}
