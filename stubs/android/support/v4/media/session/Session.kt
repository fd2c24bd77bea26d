// Stand-in for a media-session helper that keeps the first application context it is given.
package android.support.v4.media.session

import android.content.Context

object b_2 {
    @JvmField var f: Context? = null
}
