// Stand-in for a media player: the player, its listeners and queue notifier.
package player

import analytics.AnalyticsCollector
import android.view.Surface
import media.FrameSize
import media.Format

class Timeline

class PlayerListeners {
    val sent = ArrayList<Pair<Int, Any>>()

    /**
     * Events are only recorded in sent, never delivered to listeners, unlike the real player's
     * listener set.
     */
    fun sendEvent(eventFlag: Int, event: Any) {
        sent.add(eventFlag to event)
    }
}

class PlayerCore(val analytics: AnalyticsCollector = AnalyticsCollector()) {
    var videoSize: FrameSize? = null
    var videoFormat: Format? = null
    var surface: Surface? = null
    var timeline = Timeline()
    val listeners = PlayerListeners()

    init {
        analytics.player = this
    }

    fun setOutputSurface(surface: Surface?) {
        this.surface = surface
    }

    fun currentTimeline() = timeline
}

class PlayerComponentListener(val player: PlayerCore)

typealias PlayerListener = PlayerComponentListener

class ListenerInvocation(val value: Any?, val kind: Int)

class DecoderReuseInfo

class QueueNotifier(val collector: AnalyticsCollector)

class SourceList(val eventListener: Any?)
