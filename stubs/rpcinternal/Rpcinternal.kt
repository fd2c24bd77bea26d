// Stand-in for an RPC library's channel internals: streams, tasks, the channel and its sync context.
package rpcinternal

import rpc.CallStatus
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicReference

/** Runs tasks one at a time, in order, on whichever thread drains the queue. */
class SyncContext : Executor {
    private val queue = ConcurrentLinkedQueue<Runnable>()
    private val drainingThread = AtomicReference<Thread?>()

    override fun execute(task: Runnable) {
        queue.add(task)
        while (queue.isNotEmpty() && drainingThread.compareAndSet(null, Thread.currentThread())) {
            try {
                // A throwing task propagates and leaves later tasks queued, whereas gRPC's
                // SynchronizationContext hands the error to its uncaught-exception handler and
                // keeps draining.
                while (true) (queue.poll() ?: break).run()
            } finally {
                drainingThread.set(null)
            }
        }
    }

    fun throwIfNotInThisSynchronizationContext() =
        check(drainingThread.get() == Thread.currentThread()) { "Not called from the SynchronizationContext" }
}

class StreamListener {
    var ready = false
    val pending = ArrayList<Any?>()
    val delivered = ArrayList<Any?>()

    fun onReady() {
        ready = true
    }

    fun drainPending() {
        delivered.addAll(pending)
        pending.clear()
    }
}

class BufferedStream(val listener: StreamListener, var cancelled: Boolean = false) {
    var started = false
    val applied = ArrayList<Any?>()

    fun start() {
        started = true
    }

    fun applyChange(change: Any?) {
        applied.add(change)
    }
}

class StreamHolder(val stream: Any)

class StreamChangeTask(val owner: StreamHolder, val change: Any?)

class StreamStartTask(val stream: BufferedStream)

class ReadyNotification(val listener: StreamListener)

class CallbackTask(val callback: Any)

class ChannelTask(val channel: Any)

class NameResolverRefresh(val channel: RpcChannel)

class AddressUpdateTask(val subchannel: Any)

class SubchannelHandle(val subchannel: RpcSubchannel)

class Deadline(private val atNanos: Long) {
    fun isMet() = System.nanoTime() >= atNanos
}

class DelayedTask(val condition: Deadline, private val action: Runnable, var scheduledFuture: Future<*>?) {
    fun fire() = action.run()
}

class NameResolver {
    var refreshed = false

    fun refresh() {
        refreshed = true
    }
}

class RpcChannel(val nameResolver: NameResolver, var nameResolverStarted: Boolean) {
    val syncContext = SyncContext()
    var idle = true

    fun exitIdleMode() {
        idle = false
    }

    companion object {
        @JvmField val SUBCHANNEL_SHUTDOWN_STATUS = CallStatus.UNAVAILABLE.withDescription("Subchannel shutdown invoked")
    }
}

class ClientTransport {
    var shutdownStatus: CallStatus? = null

    fun shutdown(status: CallStatus) {
        shutdownStatus = status
    }
}

/** Kind 0 delivers the shutdown status to the subchannel. */
class SubchannelStatusTask(private val subchannel: RpcSubchannel, private val status: CallStatus, kind: Int) : Runnable {
    override fun run() {
        subchannel.shutdownStatus = status
    }
}

class SerialTask(private val queue: Queue<Runnable>) {
    fun runNext() {
        queue.poll()?.run()
    }
}
