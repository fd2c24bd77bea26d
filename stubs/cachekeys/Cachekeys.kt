// Stand-in for the image pipeline's simple cache key.
package cachekeys

import keys.CacheKey

data class SimpleCacheKey(override val keyString: String) : CacheKey
