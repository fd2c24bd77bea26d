// Stand-in for a video player view, its event emitter and surface holder, and picture-in-picture listeners.
package video

import android.graphics.SurfaceTexture
import android.view.Surface
import playback.MediaSourceInfo
import player.PlayerComponentListener
import java.util.concurrent.CopyOnWriteArrayList

class GlSurfaceHolder(var surfaceTexture: SurfaceTexture? = null, var surface: Surface? = null) {
    val surfaceListeners = CopyOnWriteArrayList<PlayerComponentListener>()
}

class VideoEventEmitter {
    val errors = ArrayList<String>()
    val onError: (String, Exception, String) -> Unit = { message, _, code -> errors.add("$code $message") }
}

class ExoPlayerView(val eventEmitter: VideoEventEmitter = VideoEventEmitter()) {
    var playerInitialized = false
    var currentSource: MediaSourceInfo? = null
    var initFailed = false

    fun initializePlayer(source: MediaSourceInfo?) {
        currentSource = requireNotNull(source) { "No media source to play" }
        playerInitialized = true
    }
}

class PictureInPictureListener

class UserLeaveHintListener
