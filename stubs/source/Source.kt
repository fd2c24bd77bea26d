// Stand-in for a media player's source events: period ids, load data and the listener.
package source

class LoadData

class PeriodId

interface SourceEventListener {
    fun onFormatChanged(windowIndex: Int, periodId: PeriodId?, loadData: LoadData?)
}
