// Stand-in for the image pipeline's trace-section name helper.
package com.facebook.imagepipeline.nativecode

object b_2 {
    /** Trace section names are limited to 127 characters. */
    @JvmStatic fun y(name: String) = name.take(127)
}
