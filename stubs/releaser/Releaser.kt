// Stand-in for the image pipeline's deferred releaser: controllers waiting to be released.
package releaser

class ReleaseQueue {
    val lock = Any()
    var tempList: ArrayList<*> = ArrayList<Any>()
    var pendingReleasables: ArrayList<*> = ArrayList<Any>()
}
