// Stand-in for an RPC library's call status and call completion target.
package rpc

data class CallStatus(val code: String, val description: String? = null) {
    fun withDescription(description: String) = copy(description = description)

    companion object {
        @JvmField val UNAVAILABLE = CallStatus("UNAVAILABLE")
    }
}

class CallTarget {
    var completed = false

    fun complete() {
        completed = true
    }
}
