// Stand-in for a deferred action that runs once it is performed.
package actions

class DeferredAction(private val action: Runnable) {
    fun perform() = action.run()
}
