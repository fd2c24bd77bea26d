// Stand-in for an image-pipeline controller that holds its resources until released.
package controller

class ImageController {
    var released = false

    fun release() {
        released = true
    }
}
