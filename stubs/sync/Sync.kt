// Stand-in for a reference-counted shared resource.
package sync

class SharedResource {
    var released = false

    fun release() {
        released = true
    }
}

class ReferenceCounter(var refCount: Int, val resource: SharedResource)
