// Stand-in for the image pipeline's job scheduler, which processes the latest image outside its lock.
package com.facebook.imagepipeline.producers

import image.ImageBuffer
import java.util.concurrent.Executor

class JobContext(val d: Executor)

class Q_2(val k: JobContext, var g: ImageBuffer?, private val job: (ImageBuffer?, Int) -> Unit) {
    var h = 0
    var i = false
    var j = false

    /** Another pass is due when an image arrived meanwhile; it is then marked as queued. */
    fun q(): Boolean {
        if (g != null) i = true
        return g != null
    }

    companion object {
        @JvmStatic fun m(scheduler: Q_2, image: ImageBuffer?, status: Int) = scheduler.job(image, status)
    }
}
