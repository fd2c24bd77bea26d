package app.dispatch

import actionbar.ToolbarController
import actions.DeferredAction
import android.os.Looper
import android.util.Log
import android.view.Menu
import android.view.View
import android.view.View.MeasureSpec
import android.view.Window
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.ListView
import androidx.appcompat.widget.A0_2
import androidx.appcompat.widget.SearchView.SearchAutoComplete
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.e_2
import androidx.drawerlayout.widget.h
import androidx.lifecycle.A_2
import androidx.work.Worker
import autoscroll.ListAutoScroller
import autoscroll.ScrollRamp
import com.facebook.imagepipeline.producers.JobContext
import com.facebook.imagepipeline.producers.Q_2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.rnfs.JobParams
import com.rnfs.JobResult
import com.rnfs.b_2
import com.rnfs.k_2
import controller.ImageController
import image.ImageBuffer
import jobs.Job
import jobs.JobBackend
import jobs.JobQueue
import jobs.JobRunner
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import playback.PlaybackEngine
import playback.PlaybackInfo
import releaser.ReleaseQueue
import rpc.CallStatus
import rpc.CallTarget
import rpcinternal.*
import sheet.SheetSettleTracker
import videoplayer.FullscreenPlayerDialog
import videoplayer.PlayerContainer
import videoplayer.PlayerSurface
import java.io.File
import java.lang.ref.WeakReference
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord

@RunWith(RobolectricTestRunner::class)
class DispatchTaskTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun run(target: Any, kind: Int) = DispatchTask(target, kind).run()

    private fun keepScreenOn(dialog: FullscreenPlayerDialog) = dialog.window!!.attributes.flags and 128 != 0

    private fun dialog(player: Any?) = FullscreenPlayerDialog(context, PlayerContainer(PlayerSurface(player)))

    @Test
    fun keepsScreenOnOnlyWhilePlayingAndRepostsItself() {
        val engine = PlaybackEngine(3, true)
        val dialog = dialog(engine)
        DispatchTask(dialog).run()
        assertTrue(keepScreenOn(dialog))
        engine.playWhenReady = false
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertFalse(keepScreenOn(dialog))
        val suppressed = dialog(PlaybackEngine(3, true, PlaybackInfo(1)))
        DispatchTask(suppressed).run()
        assertFalse(keepScreenOn(suppressed))
    }

    @Test
    fun keepScreenOnStopsOnErrorOrCollectedDialog() {
        val broken = dialog("not an engine")
        DispatchTask(broken).run()
        assertEquals(2, ShadowLog.getLogsForTag("ExoPlayer Exception").size)
        val collected = DispatchTask(dialog(PlaybackEngine(3, true)))
        (collected.target as WeakReference<*>).clear()
        collected.run()
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle)
    }

    @Test
    fun drainsJobsAndRehandsTheRestWhenOneFails() {
        val lines = ArrayList<String>()
        JobRunner.logger.level = Level.FINE
        JobRunner.logger.addHandler(object : Handler() {
            override fun publish(record: LogRecord) { lines.add(record.message) }
            override fun flush() {}
            override fun close() {}
        })
        val ran = ArrayList<String>()
        val queue = JobQueue("q")
        val executor = ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, LinkedBlockingQueue())
        val jobs = ArrayDeque(listOf(Job("a", queue) { ran.add("a") }, Job("b", queue) { error("boom") }, Job("c", queue) { ran.add("c") }))
        assertThrows(IllegalStateException::class.java) { run(JobRunner(JobBackend(executor), jobs), 17) }
        executor.shutdown()
        executor.awaitTermination(5, TimeUnit.SECONDS)
        assertEquals(listOf("a", "c"), ran)
        assertEquals("q a: starting", lines[0])
        assertTrue(lines[1].startsWith("q a: finished run in "))
        assertTrue(lines.any { it.startsWith("q b: failed a run in ") })
    }

    @Test
    fun rebuildsToolbarMenuThroughWindowCallback() {
        var prepare = true
        val callback = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Window.Callback::class.java)) { _, method, args ->
            when (method.name) {
                "onCreatePanelMenu" -> (args[1] as Menu).add("Open") != null
                "onPreparePanel" -> prepare
                else -> null
            }
        } as Window.Callback
        val toolbar = ToolbarController(context, callback)
        run(toolbar, 16)
        assertEquals(1, toolbar.obtainMenu().size())
        prepare = false
        run(toolbar, 16)
        assertEquals(0, toolbar.obtainMenu().size())
        val paused = toolbar.obtainMenu().javaClass.superclass.getDeclaredField("mPreventDispatchingItemsChanged")
        paused.isAccessible = true
        assertFalse(paused.getBoolean(toolbar.obtainMenu()))
    }

    @Test
    fun fileJobDeliversItsResultOrException() {
        val file = File.createTempFile("job", null).apply { writeText("data") }
        val job = k_2(JobParams(file))
        run(job, 15)
        assertEquals("data", String(job.b.bytes!!))
        assertSame(job.b, job.a.g.results.single())
        val missing = k_2(JobParams(File(file, "missing")))
        run(missing, 15)
        assertNotNull(missing.b.c)
        assertSame(missing.b, missing.a.g.results.single())
    }

    @Test
    fun fileTaskDeliversItsResultOrException() {
        val file = File.createTempFile("task", null)
        val task = b_2(JobParams(file), JobResult("written".toByteArray()))
        run(task, 14)
        assertEquals("written", file.readText())
        assertSame(task.c, task.a.h.results.single())
        val failing = b_2(JobParams(file), JobResult())
        run(failing, 14)
        assertTrue(failing.c.c is NullPointerException)
        assertSame(failing.c, failing.a.h.results.single())
    }

    @Test
    fun processesLatestImageClosesItAndResubmits() {
        val executor = Executors.newSingleThreadExecutor()
        val first = ImageBuffer()
        val second = ImageBuffer()
        val processed = ArrayList<ImageBuffer?>()
        lateinit var scheduler: Q_2
        scheduler = Q_2(JobContext(executor)) { image, _ ->
            processed.add(image)
            if (image === first) synchronized(scheduler) { scheduler.g = second }
        }
        scheduler.g = first
        run(scheduler, 13)
        executor.shutdown()
        executor.awaitTermination(5, TimeUnit.SECONDS)
        assertEquals(listOf(first, second), processed)
        assertTrue(first.closed && second.closed)
        val throwing = Q_2(JobContext(executor)) { _, _ -> error("decode failed") }
        val image = ImageBuffer()
        throwing.g = image
        assertThrows(IllegalStateException::class.java) { run(throwing, 13) }
        assertTrue(image.closed)
    }

    @Test
    fun settlesBottomSheet() {
        val helper = androidx.customview.widget.g_2(0, 2)
        val behavior = BottomSheetBehavior<View>(helper, 2)
        val tracker = SheetSettleTracker(behavior, 3)
        run(tracker, 12)
        assertTrue(tracker.posted)
        assertEquals(2, behavior.L)
        helper.p(0)
        run(tracker, 12)
        assertFalse(tracker.posted)
        assertEquals(3, behavior.L)
    }

    @Test
    fun deliversPendingLiveDataValue() {
        val liveData = A_2<Any?>()
        liveData.f = "value"
        run(liveData, 11)
        assertEquals("value", liveData.value)
        assertSame(A_2.k, liveData.f)
    }

    @Test
    fun peeksLeftDrawerAndClosesTheOther() {
        val layout = h(context)
        val left = View(context)
        val right = View(context)
        layout.addView(left, e_2(300, 3))
        layout.addView(right, e_2(300, 5))
        layout.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY))
        layout.layout(0, 0, 1000, 500)
        left.offsetLeftAndRight(-300)
        val callback = androidx.drawerlayout.widget.g_2(3, androidx.customview.widget.g_2(20), layout)
        layout.lockModes[left] = 1
        run(callback, 10)
        assertEquals(-300, left.left)
        layout.lockModes.clear()
        run(callback, 10)
        assertEquals(-280, left.left)
        assertTrue((left.layoutParams as e_2).c)
        assertEquals(1000, right.left)
        assertTrue(layout.childTouchesCancelled)
    }

    @Test
    fun showsSoftKeyboardOnce() {
        val field = SearchAutoComplete(context)
        val keyboard = shadowOf(context.getSystemService(InputMethodManager::class.java))
        run(field, 7)
        assertFalse(keyboard.isSoftInputVisible)
        field.v = true
        run(field, 7)
        assertTrue(keyboard.isSoftInputVisible)
        assertFalse(field.v)
    }

    @Test
    fun clearsHoverRunnableAndRefreshesDrawableState() {
        val list = A0_2(context)
        list.A = Runnable {}
        run(list, 6)
        assertNull(list.A)
        assertTrue(list.drawableStateRefreshed)
    }

    @Test
    fun workerResultOrThrowableGoesToItsFuture() {
        val worker = Worker({ "done" })
        run(worker, 5)
        assertEquals("done", worker.t.result)
        val failing = Worker({ throw OutOfMemoryError() })
        run(failing, 5)
        assertTrue(failing.t.failure is OutOfMemoryError)
    }

    @Test
    fun releasesPendingControllersOutsideTheLock() {
        val releaser = ReleaseQueue()
        val controller = ImageController()
        @Suppress("UNCHECKED_CAST")
        (releaser.pendingReleasables as ArrayList<Any>).add(controller)
        run(releaser, 3)
        assertTrue(controller.released)
        assertTrue(releaser.tempList.isEmpty() && releaser.pendingReleasables.isEmpty())
    }

    private class RecordingList : ListView(RuntimeEnvironment.getApplication()) {
        val scrolled = ArrayList<Int>()
        var reposted = false
        override fun scrollListBy(y: Int) { scrolled.add(y) }
        override fun postOnAnimation(action: Runnable) { reposted = true }
        override fun canScrollList(direction: Int) = true
    }

    @Test
    fun autoScrollsOneFrameAndStops() {
        val list = RecordingList()
        val scroller = ScrollRamp(200, 100, 2f)
        val helper = ListAutoScroller(list, scroller).apply { animating = true }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val now = AnimationUtils.currentAnimationTimeMillis()
        scroller.startTime = now - 100
        scroller.deltaTime = now - 16
        run(helper, 2)
        assertEquals(listOf(32), list.scrolled)
        assertTrue(list.reposted)
        scroller.deltaTime = 0
        assertThrows(RuntimeException::class.java) { run(helper, 2) }
        scroller.stopTime = now - 1000
        run(helper, 2)
        assertFalse(helper.animating)
    }

    @Test
    fun runnableExceptionIsLoggedAndSwallowedButErrorsPropagate() {
        run(Runnable { throw IllegalStateException("failed") }, 1)
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("Executor").single().type)
        assertThrows(AssertionError::class.java) { run(Runnable { throw AssertionError() }, 1) }
    }

    @Test
    fun forwardingKindsReachTheirTargets() {
        var performed = false
        run(DeferredAction { performed = true }, 0)
        assertTrue(performed)
        run(Any(), 4)
        val toolbar = Toolbar()
        run(toolbar, 8)
        assertTrue(toolbar.overflowMenuShown)
        val dragHelper = androidx.customview.widget.g_2(0, 1)
        run(dragHelper, 9)
        assertEquals(0, dragHelper.dragState)
        val listener = StreamListener()
        run(ReadyNotification(listener), 19)
        assertTrue(listener.ready)
        val stream = BufferedStream(listener)
        run(StreamStartTask(stream), 20)
        assertTrue(stream.started)
        val channel = RpcChannel(NameResolver(), true)
        run(ChannelTask(channel), 22)
        assertFalse(channel.idle)
        val subchannel = RpcSubchannel(null, null)
        run(SubchannelHandle(subchannel), 24)
        assertSame(RpcChannel.SUBCHANNEL_SHUTDOWN_STATUS, subchannel.shutdownStatus)
        val call = CallTarget()
        run(CallbackTask(call), 26)
        assertTrue(call.completed)
        run(StreamChangeTask(StreamHolder(stream), "change"), 28)
        assertEquals(listOf("change"), stream.applied)
        var next = false
        run(SerialTask(java.util.ArrayDeque(listOf(Runnable { next = true }))), 29)
        assertTrue(next)
    }

    @Test
    fun rpcTasksFollowTheirConditions() {
        val transport = ClientTransport()
        val subchannel = RpcSubchannel(Any(), transport)
        run(AddressUpdateTask(subchannel), 21)
        assertNull(subchannel.shutdownDueToUpdateTask)
        assertNull(subchannel.shutdownDueToUpdateTransport)
        assertEquals(CallStatus("UNAVAILABLE", "InternalSubchannel closed transport due to address change"), transport.shutdownStatus)
        val channel = RpcChannel(NameResolver(), false)
        val refresh = NameResolverRefresh(channel)
        assertThrows(IllegalStateException::class.java) { run(refresh, 23) }
        channel.syncContext.execute(DispatchTask(refresh, 23))
        assertFalse(channel.nameResolver.refreshed)
        channel.nameResolverStarted = true
        channel.syncContext.execute(DispatchTask(refresh, 23))
        assertTrue(channel.nameResolver.refreshed)
        var fired = 0
        val waiting = DelayedTask(Deadline(Long.MAX_VALUE), { fired++ }, CompletableFuture<Any>())
        run(waiting, 25)
        assertNull(waiting.scheduledFuture)
        run(DelayedTask(Deadline(0), { fired++ }, null), 25)
        assertEquals(1, fired)
        val listener = StreamListener().apply { pending.add("m") }
        run(BufferedStream(listener, cancelled = true), 27)
        assertTrue(listener.delivered.isEmpty())
        run(BufferedStream(listener), 27)
        assertEquals(listOf("m"), listener.delivered)
    }
}
