// Stand-in for the image pipeline's cache key.
package keys

interface CacheKey {
    val keyString: String
}
