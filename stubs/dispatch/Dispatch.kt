// Stand-in for a media player's source event dispatcher.
package dispatch

import source.PeriodId

class SourceEventDispatcher(val windowIndex: Int, val periodId: PeriodId?)
