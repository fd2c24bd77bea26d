// Stand-in for transport events and their context, and a media player's period queue tracker.
package tracking

import collect.ImmutableList
import media.Period
import player.PlayerCore
import player.Timeline
import source.PeriodId

data class Event(val payload: String, val metadata: Map<String, String> = emptyMap())

class EventContext(val backendName: String)

class PeriodQueue {
    var queue: ImmutableList? = null
    var playingPeriod: PeriodId? = null
    var readingPeriod: PeriodId? = null
    var currentPeriod: PeriodId? = null
    var period: Period? = null
    var timeline: Timeline? = null

    fun update(timeline: Timeline) {
        this.timeline = timeline
    }

    companion object {
        /** The playing period, when the queue holds it. */
        @JvmStatic fun findCurrent(player: PlayerCore, queue: ImmutableList?, playing: PeriodId?, period: Period?): PeriodId? =
            playing?.takeIf { queue?.contains(it) == true }
    }
}
