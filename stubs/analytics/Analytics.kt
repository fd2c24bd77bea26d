// Stand-in for a media player's analytics collector and its events, and the analytics module's bridge.
package analytics

import drm.DrmEventListener
import media.Format
import player.DecoderReuseInfo
import player.PlayerCore
import source.LoadData
import source.PeriodId
import source.SourceEventListener
import tracking.PeriodQueue

class AnalyticsBridge(val reactContext: Any?)

class EventTime(val periodId: PeriodId?)

class DecoderEventInvocation(val eventTime: EventTime, val decoderName: String?, val kind: Int)

class FormatChangedEvent(val eventTime: EventTime, val format: Format?, val reuseInfo: DecoderReuseInfo?, val kind: Int)

class AnalyticsCollector : SourceEventListener, DrmEventListener {
    lateinit var player: PlayerCore
    val queueTracker = PeriodQueue()
    val events = ArrayList<Triple<EventTime, Int, Any>>()
    val received = ArrayList<List<Any?>>()

    fun createReadingEventTime() = EventTime(queueTracker.readingPeriod)

    fun currentEventTime() = EventTime(queueTracker.currentPeriod)

    /**
     * This stub only appends the event to its list and calls no listener, whereas the media
     * library's collector passes each event to its registered listeners.
     */
    fun sendEvent(eventTime: EventTime, eventId: Int, event: Any) {
        events.add(Triple(eventTime, eventId, event))
    }

    override fun onDrmSessionError(windowIndex: Int, periodId: PeriodId?, error: Exception?) {
        received.add(listOf(windowIndex, periodId, error))
    }

    override fun onFormatChanged(windowIndex: Int, periodId: PeriodId?, loadData: LoadData?) {
        received.add(listOf(windowIndex, periodId, loadData))
    }
}
