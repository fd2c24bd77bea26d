// Stand-in for the bottom sheet's settling tracker.
package sheet

class SheetSettleTracker(val behavior: Any, var targetState: Int, var posted: Boolean = true) {
    fun continueSettlingToState(state: Int) {
        targetState = state
        posted = true
    }
}
