// Stand-in for utility helpers: state assertions, emoji metadata reading and singleton lists.
package util

import java.nio.ByteBuffer
import java.util.Collections

object Assertions {
    @JvmStatic fun checkState(condition: Boolean) = check(condition)
}

class MetadataList(val size: Int)

object MetadataReader {
    /** The metadata list starts with its entry count. */
    @JvmStatic fun read(buffer: ByteBuffer) = MetadataList(buffer.getInt(0))
}

object SingletonLists {
    @JvmStatic fun <T> of(item: T): List<T> = Collections.singletonList(item)
}
