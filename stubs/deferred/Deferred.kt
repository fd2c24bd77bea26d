// Stand-in for a task host's indexed runnable.
package deferred

import scheduling.TaskHost

class IndexedRunnable(private val host: TaskHost, private val index: Int) : Runnable {
    override fun run() {
        host.completedIndices.add(index)
    }
}
