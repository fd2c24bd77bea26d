// Stand-in for WorkManager's log tags.
package worktags

object WorkTags {
    const val TAG = "ConstraintTrackingWorker"
}
