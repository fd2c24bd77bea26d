// Stand-in for the image pipeline's buffered disk cache and its staging area.
package diskcache

import filecache.DiskFileCache
import images.EncodedImageData
import keys.CacheKey
import java.io.File

class StagingArea {
    val entries = HashMap<CacheKey, EncodedImageData>()

    /**
     * Unlike the pipeline's real staging area, a closed stored image is not removed or refused
     * here.
     */
    fun get(key: CacheKey) = synchronized(this) { entries[key]?.let { EncodedImageData(it.ref) } }

    fun remove(key: CacheKey, image: EncodedImageData) = synchronized(this) { entries.remove(key, image) }

    fun clearAll() = synchronized(this) { entries.clear() }
}

class BufferedImageDiskCache(val stagingArea: StagingArea, val fileCache: DiskFileCache) {
    fun readFromDisk(key: CacheKey): ByteArray? = File(fileCache.storage.directory, key.keyString).takeIf { it.exists() }?.readBytes()

    fun writeEntry(key: CacheKey, image: EncodedImageData?) {
        File(fileCache.storage.directory, key.keyString).writeBytes(image!!.bytes)
        fileCache.resourceIndex.add(key.keyString)
    }
}

typealias BufferedCache = BufferedImageDiskCache
