// Stand-in for the media player engine that the fullscreen dialog polls, and a media source.
package playback

class PlaybackInfo(val playbackSuppressionReason: Int = 0)

class PlaybackEngine(var playbackState: Int, var playWhenReady: Boolean, val playbackInfo: PlaybackInfo = PlaybackInfo()) {
    private val applicationThread = Thread.currentThread()

    fun verifyApplicationThread() = check(Thread.currentThread() == applicationThread) { "Player is accessed on the wrong thread" }
}

class MediaSourceInfo
