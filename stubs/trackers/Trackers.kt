// Stand-in for a constraint state tracker.
package trackers

class StateTracker(var currentState: Any?)
