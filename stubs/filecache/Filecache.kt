// Stand-in for the image pipeline's disk file cache: a directory of entries, an index and stats.
package filecache

import java.io.File
import java.io.IOException

class DiskStorage(val directory: File) {
    fun clearAll() {
        (directory.listFiles() ?: throw IOException("Cannot list $directory")).forEach { it.deleteRecursively() }
    }
}

class CacheStats(var initialized: Boolean = true, var count: Long = 0, var size: Long = 0)

class DiskFileCache(val storage: DiskStorage) {
    val lock = Any()
    val resourceIndex = HashSet<String>()
    val stats = CacheStats()
}
