// Stand-in for the image pipeline's encoded image, which holds its own reference to the bytes.
package images

import references.CloseableRef

class EncodedImageData(ref: CloseableRef) {
    val ref = ref.clone()
    val bytes get() = ref.value
    val closed get() = ref.closed

    fun close() = ref.close()

    companion object {
        @JvmStatic fun close(image: EncodedImageData?) {
            image?.close()
        }
    }
}

typealias EncodedImage = EncodedImageData
