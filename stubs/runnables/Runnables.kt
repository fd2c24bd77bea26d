// Stand-in for a multi-kind runnable; kind 4 marks a surface as ready.
package runnables

class SimpleAction(val kind: Int) : Runnable {
    var ran = false

    override fun run() {
        ran = true
    }
}
