/*
 * Carries out one of several small jobs on a target object, with the job picked by an integer kind
 * when `run()` executes. The jobs range from view and menu upkeep and image and resource release
 * to list auto-scrolling, work execution, RPC channel housekeeping and draining a job queue. Some
 * kinds post or execute the same instance again, so one object can run as a repeating loop. The
 * kinds covering the fullscreen screen-on check, list auto-scrolling and queue draining do this.
 * Each kind casts `target` to the type it expects, so a wrong pairing of target and kind fails
 * with a `ClassCastException` inside `run()`.
 */
package app.dispatch

import actionbar.ToolbarController
import actions.DeferredAction
import android.content.Context
import android.os.SystemClock
import android.view.Gravity
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.A0_2
import androidx.appcompat.widget.SearchView.SearchAutoComplete
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.A_2
import androidx.work.Worker
import autoscroll.ListAutoScroller
import autoscroll.ScrollRamp
import com.facebook.imagepipeline.producers.Q_2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import controller.ImageController
import image.ImageBuffer
import joblog.JobLog
import jobs.JobRunner
import logging.AppLog
import menus.PanelMenu
import playback.PlaybackEngine
import releaser.ReleaseQueue
import rpc.CallStatus
import rpc.CallTarget
import rpcinternal.AddressUpdateTask
import rpcinternal.BufferedStream
import rpcinternal.CallbackTask
import rpcinternal.ChannelTask
import rpcinternal.DelayedTask
import rpcinternal.NameResolverRefresh
import rpcinternal.ReadyNotification
import rpcinternal.RpcChannel
import rpcinternal.RpcSubchannel
import rpcinternal.SerialTask
import rpcinternal.StreamChangeTask
import rpcinternal.StreamStartTask
import rpcinternal.SubchannelHandle
import rpcinternal.SubchannelStatusTask
import sheet.SheetSettleTracker
import videolog.DebugLog
import videoplayer.FullscreenPlayerDialog
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Level

/**
 * Runnable that performs one of several small tasks on [target], selected by [kind].
 */
class DispatchTask : Runnable {
    /**
     * Object the selected job acts on; its runtime type has to match what the branch for `kind`
     * casts it to.
     */
    val target: Any
    /**
     * Selects the branch in `run()`; values 0 to 28 have branches, and any other value treats
     * `target` as a `SerialTask`.
     */
    val kind: Int

    /**
     * Generic constructor; the caller must pair each kind with a target of the type that branch
     * casts to.
     */
    constructor(target: Any, kind: Int) {
        this.target = target
        this.kind = kind
    }

    /**
     * Holds the dialog only through a `WeakReference` so the repeating check does not keep a
     * dismissed dialog alive; fixed to kind 18.
     */
    constructor(playerDialog: FullscreenPlayerDialog) {
        target = WeakReference(playerDialog)
        kind = 18
    }

    override fun run() {
        // Values without a branch below fall to the `else` case, which calls `runNext()` on a
        // `SerialTask`.
        when (kind) {
            18 -> {
                try {
                    // Once the dialog has been collected, `get()` returns null, nothing is
                    // reposted and the polling loop ends by itself.
                    val playerDialog = (target as WeakReference<*>).get() as FullscreenPlayerDialog?
                    if (playerDialog != null) {
                        val window = playerDialog.window
                        if (window != null) {
                            // Keep the screen on only while playback is actually running.
                            var keepScreenOn = false
                            // With no player attached, `keepScreenOn` stays false and the flag is
                            // cleared.
                            val player = playerDialog.exoPlayerView.playerView.player
                            if (player != null) {
                                val simpleExoPlayer = player as PlaybackEngine
                                // Keep-screen-on is set only for state 3 with
                                // playWhenReady, and only when there is no playback suppression
                                // reason.
                                if (simpleExoPlayer.playbackState == 3 && simpleExoPlayer.playWhenReady) {
                                    // Runs only when state is 3 and `playWhenReady` is set, so the
                                    // suppression reason is read only for that case.
                                    simpleExoPlayer.verifyApplicationThread()
                                    keepScreenOn = simpleExoPlayer.playbackInfo.playbackSuppressionReason == 0
                                }
                            }
                            if (keepScreenOn) {
                                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                            } else {
                                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                            }
                        }
                        // Reposts this same instance every 200 ms even when the window is null, so
                        // the flag follows playback changes. An exception skips this line, because
                        // the catch returns without reposting.
                        playerDialog.keepScreenOnHandler.postDelayed(this, 200L)
                    }
                } catch (e: Exception) {
                    DebugLog.e(
                        "ExoPlayer Exception",
                        "Failed to flag FLAG_KEEP_SCREEN_ON on fullscreen."
                    )
                    DebugLog.e("ExoPlayer Exception", e.toString())
                    return
                }
            }
            17 -> {
                // Kind 17 drains the job runner's queue in a loop; see `drainQueue`.
                drainQueue()
            }
            16 -> {
                val actionBar = target as ToolbarController
                val callback = actionBar.windowCallback
                // Item-change dispatch is paused only when the menu is a `PanelMenu`; other `Menu`
                // types are rebuilt without batching.
                val menu: Menu = actionBar.obtainMenu()
                val menuBuilder: PanelMenu? = if (menu is PanelMenu) menu else null
                menuBuilder?.stopDispatchingItemsChanged()
                try {
                    menu.clear()
                    // `onPreparePanel` is called with a null view and only when
                    // `onCreatePanelMenu` returned true. If either returns false the menu is left
                    // empty.
                    if (!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, null, menu)) {
                        menu.clear()
                    }
                } finally {
                    // Placed in `finally` so dispatching resumes even if a callback throws.
                    menuBuilder?.startDispatchingItemsChanged()
                }
            }
            15 -> {
                val rnfsJob = target as com.rnfs.k_2
                try {
                    // The success path and the failure path both pass `rnfsJob.b` to `g.b`; on
                    // failure its `c` field first receives the exception.
                    com.rnfs.k_2.a(rnfsJob, rnfsJob.a)
                    rnfsJob.a.g.b(rnfsJob.b)
                } catch (e: Exception) {
                    val result = rnfsJob.b
                    result.c = e
                    rnfsJob.a.g.b(result)
                }
            }
            14 -> {
                val rnfsTask = target as com.rnfs.b_2
                try {
                    // As in kind 15, `c` is reported through `h.a` whether or not the call throws,
                    // with the exception stored in `c.c` on failure.
                    com.rnfs.b_2.a(rnfsTask, rnfsTask.a, rnfsTask.c)
                    rnfsTask.a.h.a(rnfsTask.c)
                } catch (e: Exception) {
                    val result = rnfsTask.c
                    result.c = e
                    rnfsTask.a.h.a(result)
                }
            }
            13 -> {
                val scheduler = target as Q_2
                val image: ImageBuffer?
                val status: Int
                // Reads `g` and `h` as a pair and clears `g` and `i` under the scheduler's lock,
                // so the work below runs outside the lock on a consistent snapshot.
                synchronized(scheduler) {
                    image = scheduler.g
                    status = scheduler.h
                    scheduler.g = null
                    scheduler.i = false
                }
                // The buffer is handed to `Q_2.m` only when `ImageBuffer.isValid` accepts it, and
                // `closeSafely` in `finally` closes it even if that call throws.
                if (ImageBuffer.isValid(image)) {
                    try {
                        Q_2.m(scheduler, image, status)
                    } finally {
                        ImageBuffer.closeSafely(image)
                    }
                }
                // `j` is reset and `q()` evaluated under one lock acquisition; when `q()` returns
                // true, a fresh kind-13 task is submitted to the executor held in `k.d`.
                val shouldProcess: Boolean = synchronized(scheduler) {
                    scheduler.j = false
                    scheduler.q()
                }
                if (shouldProcess) {
                    (scheduler.k.d as ExecutorService).execute(DispatchTask(scheduler, 13))
                }
            }
            12 -> {
                val tracker = target as SheetSettleTracker
                // Cleared first so the tracker can be posted again by code that checks this flag.
                tracker.posted = false
                val bottomSheetBehavior = tracker.behavior as BottomSheetBehavior<*>
                val dragHelper = bottomSheetBehavior.M
                // If `g()` on the drag helper returns true, settling continues toward the stored
                // target state; otherwise `H` is called only when `L` equals 2.
                if (dragHelper != null && dragHelper.g()) {
                    tracker.continueSettlingToState(tracker.targetState)
                } else if (bottomSheetBehavior.L == 2) {
                    bottomSheetBehavior.H(tracker.targetState)
                }
            }
            11 -> {
                val liveData = target as A_2<Any?>
                // The pending value is swapped with `A_2.k` under lock `a`, and `i` then runs
                // outside the lock with the value taken.
                val pendingValue: Any?
                synchronized(liveData.a) {
                    pendingValue = liveData.f
                    liveData.f = A_2.k
                }
                liveData.i(pendingValue)
            }
            10 -> {
                val dragCallback = target as androidx.drawerlayout.widget.g_2
                val peekDistance: Int = dragCallback.c.o
                val drawerEdge: Int = dragCallback.b
                // Any edge other than `Gravity.LEFT` is handled as the right drawer.
                val drawerStartEdge: Boolean = drawerEdge == Gravity.LEFT
                val drawerLayout: androidx.drawerlayout.widget.h = dragCallback.e
                val drawerView: View?
                val leftEdge: Int
                if (drawerStartEdge) {
                    drawerView = drawerLayout.findDrawerWithGravity(Gravity.LEFT)
                    // For the left drawer, the target left edge hides all but peekDistance
                    // pixels. For example, a width of 300 and a peekDistance of 20 give -280. For
                    // the right drawer it is the layout width minus peekDistance.
                    leftEdge = peekDistance + if (drawerView != null) -drawerView.width else 0
                } else {
                    drawerView = drawerLayout.findDrawerWithGravity(Gravity.RIGHT)
                    leftEdge = drawerLayout.width - peekDistance
                }
                // With no drawer at that edge, nothing happens.
                if (drawerView != null) {
                    // The drawer is moved only while it is further from the peek position than
                    // `leftEdge`, and only when its lock mode is 0. For the left drawer, a left of
                    // -300 against a `leftEdge` of -280 qualifies.
                    if ((drawerStartEdge && drawerView.left < leftEdge || !drawerStartEdge && drawerView.left > leftEdge) && drawerLayout.getDrawerLockMode(
                            drawerView
                        ) == 0
                    ) {
                        val layoutParams = drawerView.layoutParams as androidx.drawerlayout.widget.e_2
                        // Passes the peek position computed above and keeps the drawer's current
                        // top, then sets `c` on its layout params and invalidates the layout.
                        dragCallback.c.s(drawerView, leftEdge, drawerView.top)
                        layoutParams.c = true
                        drawerLayout.invalidate()
                        // Close the drawer on the opposite edge.
                        val otherDrawer = drawerLayout.findDrawerWithGravity(if (drawerEdge == Gravity.LEFT) Gravity.RIGHT else Gravity.LEFT)
                        if (otherDrawer != null) {
                            drawerLayout.closeDrawer(otherDrawer)
                        }
                        // Runs after the opposite drawer is closed, as the last step of a peek.
                        drawerLayout.cancelChildViewTouch()
                        return
                    }
                    return
                }
                return
            }
            // Kinds 9 and 8 each make a single call on the target and nothing else.
            9 -> {
                (target as androidx.customview.widget.g_2).p(0)
                return
            }
            8 -> {
                (target as Toolbar).v()
                return
            }
            7 -> {
                val autoCompleteTextView: SearchAutoComplete = target as SearchAutoComplete
                // The soft keyboard is requested only while flag `v` is set. The flag is then
                // cleared, so a repeated run does nothing until it is set again.
                if (autoCompleteTextView.v) {
                    (autoCompleteTextView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
                        autoCompleteTextView,
                        0
                    )
                    autoCompleteTextView.v = false
                    return
                }
                return
            }
            6 -> {
                val listView = target as A0_2
                // Sets `A` to null before `drawableStateChanged()` is called.
                listView.A = null
                listView.drawableStateChanged()
                return
            }
            5 -> {
                val worker: Worker = target as Worker
                try {
                    // The result of `g()` goes to `t.i`, and any `Throwable`, including errors,
                    // goes to `t.j` instead.
                    val result = worker.g()
                    worker.t.i(result)
                    return
                } catch (throwable: Throwable) {
                    worker.t.j(throwable)
                    return
                }
            }
            4 -> {
                // Nothing to do for this kind.
            }
            3 -> {
                val releaser = target as ReleaseQueue
                // Swaps the two lists under the lock, so releasables added during the release loop
                // land in the other list and are not lost.
                val swapped: ArrayList<*> = synchronized(releaser.lock) {
                    val tempList = releaser.tempList
                    val pending = releaser.pendingReleasables
                    releaser.tempList = pending
                    releaser.pendingReleasables = tempList
                    pending
                }
                // After the swap `tempList` is the same list as `swapped`, so this size matches
                // the list indexed below.
                val size: Int = swapped.size
                var i: Int = 0
                while (i < size) {
                    (releaser.tempList[i] as ImageController).release()
                    i += 1
                }
                // Emptied so the next swap hands an empty list back to `pendingReleasables`.
                releaser.tempList.clear()
                return
            }
            2 -> {
                val helper = target as ListAutoScroller
                // When `animating` is false the run does nothing and does not repost.
                if (helper.animating) {
                    var currentAnimationTimeMillis: Long
                    // On the first frame after a reset, the ramp starts at the current time,
                    // `stopTime` is -1 (not stopping) and `deltaTime` equals the start.
                    if (helper.needsReset) {
                        helper.needsReset = false
                        currentAnimationTimeMillis =
                            AnimationUtils.currentAnimationTimeMillis()
                        helper.scroller.startTime = currentAnimationTimeMillis
                        helper.scroller.stopTime = -1L
                        helper.scroller.deltaTime = helper.scroller.startTime
                        helper.scroller.stopValue = 0.5f
                    }
                    // Scrolling continues while no stop is set or until `rampDownDuration` after
                    // `stopTime`. Later frames fall through and set `animating` to false.
                    if (helper.scroller.stopTime <= 0L || AnimationUtils.currentAnimationTimeMillis() <= helper.scroller.stopTime + helper.scroller.rampDownDuration) {
                        if (!helper.shouldAnimate()) {
                            helper.animating = false
                            return
                        }
                        // A single `ACTION_CANCEL` is sent to the scroll view, and the event is
                        // recycled right after use.
                        if (helper.needsCancel) {
                            helper.needsCancel = false
                            val uptimeMillis: Long = SystemClock.uptimeMillis()
                            val cancelEvent: MotionEvent =
                                MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0)
                            helper.scrollView.onTouchEvent(cancelEvent)
                            cancelEvent.recycle()
                        }
                        val scroller: ScrollRamp = helper.scroller
                        // A `deltaTime` of 0 means the ramp never received a start time.
                        if (scroller.deltaTime == 0L) {
                            throw RuntimeException("Cannot compute scroll delta before calling start()")
                        }
                        currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis()
                        val value: Float = scroller.getValueAt(currentAnimationTimeMillis)
                        val elapsed: Long = currentAnimationTimeMillis - scroller.deltaTime
                        scroller.deltaTime = currentAnimationTimeMillis
                        // Scale is 4v(1−v), peaking at 1 when v is 0.5. With v of 0.5, 16 ms
                        // elapsed and a target velocity of 0.5, the list scrolls by 8.
                        val delta: Int = (elapsed * (value * 4.0f + -4.0f * value * value) * scroller.targetVelocity).toInt()
                        helper.listView.scrollListBy(delta)
                        // Reposts this same instance for the next animation frame, which keeps the
                        // scroll loop going.
                        helper.scrollView.postOnAnimation(this)
                        return
                    }
                    helper.animating = false
                    return
                }
                return
            }
            1 -> {
                // Only `Exception` is caught and logged, so `Error`s still propagate to the
                // calling thread.
                try {
                    (target as Runnable).run()
                } catch (e: Exception) {
                    AppLog.logException("Executor", "Background execution failure.", e)
                }
            }
            // Kind 0 calls `perform()` on a `DeferredAction` target.
            0 -> {
                (target as DeferredAction).perform()
            }
            28 -> {
                // Applies the task's change to its owner's `BufferedStream`.
                val changeTask = target as StreamChangeTask
                val stream = changeTask.owner.stream as BufferedStream
                val change = changeTask.change
                stream.applyChange(change)
            }
            27 -> {
                val stream = target as BufferedStream
                // A cancelled stream skips draining its listener.
                if (!stream.cancelled) {
                    stream.listener.drainPending()
                }
            }
            // Kinds 26, 22, 20 and 19 each forward a single call to an object held by the target.
            26 -> {
                ((target as CallbackTask).callback as CallTarget).complete()
            }
            25 -> {
                val delayedTask = target as DelayedTask
                // Cleared before the condition check, so the future field is null both when the
                // task fires and when it is skipped.
                delayedTask.scheduledFuture = null
                if (delayedTask.condition.isMet()) {
                    delayedTask.fire()
                }
            }
            24 -> {
                val subchannel = (target as SubchannelHandle).subchannel
                val status = RpcChannel.SUBCHANNEL_SHUTDOWN_STATUS
                // Posts a status task with the channel's shutdown status onto the subchannel's own
                // synchronization context instead of acting here.
                subchannel.syncContext.execute(SubchannelStatusTask(subchannel, status, 0))
            }
            23 -> {
                val refresh = target as NameResolverRefresh
                // Must already be running inside the channel's synchronization context, or this
                // call throws.
                refresh.channel.syncContext.throwIfNotInThisSynchronizationContext()
                val channel: RpcChannel = refresh.channel
                // A refresh is skipped when the name resolver has not been started.
                if (channel.nameResolverStarted) {
                    channel.nameResolver.refresh()
                }
            }
            22 -> {
                ((target as ChannelTask).channel as RpcChannel).exitIdleMode()
            }
            21 -> {
                val updateTask = target as AddressUpdateTask
                val subchannel = updateTask.subchannel as RpcSubchannel
                val transport = subchannel.shutdownDueToUpdateTransport
                // Both fields are cleared before shutdown, so the same transport is not shut down
                // twice through them.
                subchannel.shutdownDueToUpdateTask = null
                subchannel.shutdownDueToUpdateTransport = null
                // Shuts the transport down with an `UNAVAILABLE` status whose description gives
                // the address change as the reason.
                transport.shutdown(
                    CallStatus.UNAVAILABLE.withDescription(
                        "InternalSubchannel closed transport due to address change"
                    )
                )
            }
            20 -> {
                (target as StreamStartTask).stream.start()
            }
            19 -> {
                (target as ReadyNotification).listener.onReady()
            }
            else -> {
                (target as SerialTask).runNext()
            }
        }
    }

    /**
     * Runs jobs one after another until `awaitNextJob` returns null, which ends the loop and
     * returns.
     */
    private fun drainQueue() {
        while (true) {
            val runner = target as JobRunner
            // Only the take of the next job holds the runner's lock; the job itself runs unlocked.
            val task = synchronized(runner) { runner.awaitNextJob() } ?: return
            // A job handed out here is expected to carry a queue; a null queue throws here.
            val queue = task.queue!!
            // Checked once per job, so start and end log lines are either both written or both
            // skipped.
            val isLoggable: Boolean = JobRunner.logger.isLoggable(Level.FINE)
            var startNs: Long = -1L
            if (isLoggable) {
                startNs = System.nanoTime()
                JobLog.log(task, queue, "starting")
            }
            try {
                // Runs the job on the current thread.
                JobRunner.runJob(runner, task)
            } catch (th: Throwable) {
                // Hand the remaining work to a fresh thread before rethrowing.
                try {
                    (runner.backend.executor as ThreadPoolExecutor).execute(this)
                    // After the resubmit the throwable is rethrown, and the `finally` logs the
                    // failed run's duration when FINE logging is on.
                    throw th
                } finally {
                    if (isLoggable) {
                        JobLog.log(task, queue, "failed a run in " + JobLog.formatDuration(System.nanoTime() - startNs))
                    }
                }
            }
            // Reached only when the job returns normally; the loop then asks for the next job.
            if (isLoggable) {
                JobLog.log(task, queue, "finished run in " + JobLog.formatDuration(System.nanoTime() - startNs))
            }
        }
    }
}
