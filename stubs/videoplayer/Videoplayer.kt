// Stand-in for a video player library's fullscreen dialog and the player view it holds.
package videoplayer

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper

class PlayerSurface(var player: Any?)

class PlayerContainer(val playerView: PlayerSurface)

class FullscreenPlayerDialog(context: Context, val exoPlayerView: PlayerContainer) : Dialog(context) {
    val keepScreenOnHandler = Handler(Looper.getMainLooper())
}
