// Stand-in for the image pipeline's closeable image buffer.
package image

class ImageBuffer {
    var closed = false

    companion object {
        @JvmStatic fun isValid(buffer: ImageBuffer?) = buffer != null && !buffer.closed

        @JvmStatic fun closeSafely(buffer: ImageBuffer?) {
            buffer?.closed = true
        }
    }
}
