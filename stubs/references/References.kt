// Stand-in for the image pipeline's shared, reference-counted buffers.
package references

import java.util.concurrent.atomic.AtomicInteger

class CloseableRef(val value: ByteArray, private val count: AtomicInteger = AtomicInteger(1)) {
    @Volatile var closed = false

    fun clone(): CloseableRef {
        check(!closed) { "Reference is closed" }
        count.incrementAndGet()
        return CloseableRef(value, count)
    }

    fun close() {
        if (!closed) {
            closed = true
            // Reaching zero releases nothing here, whereas Fresco's shared reference would release
            // the value.
            count.decrementAndGet()
        }
    }
}

object CloseableRefs {
    @JvmStatic fun of(value: ByteArray) = CloseableRef(value)

    @JvmStatic fun closeSafely(ref: CloseableRef?) {
        ref?.close()
    }
}
