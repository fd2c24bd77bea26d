/*
 * Drives DispatchTask, whose integer kind picks one job for the target. The jobs cover playback
 * screen flags, job queues, toolbar menus, file jobs and image resubmission. Others cover sheet
 * and drawer settling, list auto-scroll, small UI and work tasks, and RPC channel and stream
 * steps. Each test runs the task synchronously and asserts on the target's state.
 */
package app.dispatch

import actionbar.*
import actions.*
import android.os.*
import android.view.*
import android.view.animation.*
import android.view.inputmethod.*
import android.widget.*
import androidx.appcompat.widget.*
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.*
import androidx.lifecycle.*
import androidx.work.*
import app.*
import autoscroll.*
import com.facebook.imagepipeline.producers.*
import com.google.android.material.bottomsheet.*
import com.rnfs.*
import controller.*
import image.*
import java.io.*
import java.lang.reflect.Proxy
import java.time.*
import java.util.concurrent.*
import java.util.logging.*
import jobs.*
import org.junit.*
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import playback.*
import releaser.*
import rpc.*
import rpcinternal.*
import sheet.*
import videoplayer.*

class DispatchTaskTest : RobolectricTest() {
  private fun run(target: Any, kind: Int) = DispatchTask(target, kind).run()

  private fun dialog(player: Any?) = FullscreenPlayerDialog(context, PlayerContainer(PlayerSurface(player)))

  // Tests bit 128, the window's keep-screen-on flag.
  private fun keepsScreenOn(dialog: FullscreenPlayerDialog) = dialog.window!!.attributes.flags and 128 != 0

  @Test
  fun keepsScreenOnOnlyWhilePlaying() {
    val engine = PlaybackEngine(3, true)
    // The one-argument form, given a playing engine, sets the flag on the dialog's window.
    val dialog = dialog(engine).also { DispatchTask(it).run() }
    assertTrue(keepsScreenOn(dialog))
    engine.playWhenReady = false
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    DispatchTask(dialog("not an engine")).run()
    // After the engine stops and the main looper advances, the first dialog has lost the flag; two
    // exception logs are expected in total.
    assertFalse(keepsScreenOn(dialog))
    assertEquals(2, ShadowLog.getLogsForTag("ExoPlayer Exception").size)
  }

  @Test
  fun drainsJobsAndHandsTheRestOnWhenOneFails() {
    // Lowers the logger level so that the start and finish lines appear.
    JobRunner.logger.level = Level.FINE
    val queue = JobQueue("q")
    val executor = ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, LinkedBlockingQueue())
    val jobs = ArrayDeque(listOf(Job("a", queue) {}, Job("b", queue) { error("boom") }, Job("c", queue) {}))
    // Kind 17 rethrows job b's failure, yet job c still runs on the executor, so the remaining
    // jobs are handed on.
    assertThrows(IllegalStateException::class.java) { run(JobRunner(JobBackend(executor), jobs), 17) }
    executor.shutdown()
    executor.awaitTermination(5, TimeUnit.SECONDS)
    val log = ShadowLog.getLogsForTag("TaskRunner").map { it.msg }
    assertTrue(log[0] == "q a: starting" && log[1].startsWith("q a: finished run in "))
    assertTrue(log.any { it.startsWith("q b: failed a run in ") } && log.any { it.startsWith("q c: finished run in ") })
  }

  @Test
  fun rebuildsToolbarMenuThroughWindowCallback() {
    var prepare = true
    // Adds one Open item when the panel menu is created, and answers every other call with
    // prepare.
    val callback = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Window.Callback::class.java)) { _, method, args ->
      if (method.name == "onCreatePanelMenu") (args[1] as Menu).add("Open") != null else prepare
    } as Window.Callback
    val toolbar = ToolbarController(context, callback).also { run(it, 16) }
    assertEquals(1, toolbar.obtainMenu().size())
    prepare = false
    // When preparation is refused, the rebuilt menu is left empty.
    run(toolbar, 16)
    assertEquals(0, toolbar.obtainMenu().size())
  }

  @Test
  fun fileJobAndTaskDeliverTheirResultOrException() {
    val file = File.createTempFile("job", null).apply { writeText("data") }
    val job = k_2(JobParams(file)).also { run(it, 15) }
    val missing = k_2(JobParams(File(file, "missing"))).also { run(it, 15) }
    // Kind 15 reads the file's bytes; for a missing file, one result with a non-null value is
    // recorded.
    assertTrue(String(job.b.bytes!!) == "data" && missing.a.g.results.single().c != null)
    val task = b_2(JobParams(file), JobResult("written".toByteArray())).also { run(it, 14) }
    // Kind 14 writes the payload bytes into the file and records the task's result.
    assertTrue(file.readText() == "written" && task.a.h.results == listOf(task.c))
  }

  @Test
  fun processesLatestImageClosesItAndResubmits() {
    val executor = Executors.newSingleThreadExecutor()
    val (first, second) = ImageBuffer() to ImageBuffer()
    val processed = ArrayList<ImageBuffer?>()
    lateinit var scheduler: Q_2
    scheduler = Q_2(JobContext(executor), first) { image, _ ->
      processed.add(image)
      // Sets the next image under the scheduler's lock, so the resubmitted run picks it up.
      if (image === first) synchronized(scheduler) { scheduler.g = second }
    }
    run(scheduler, 13)
    executor.shutdown()
    executor.awaitTermination(5, TimeUnit.SECONDS)
    // Both images are processed in order, and both are closed.
    assertTrue(processed == listOf(first, second) && first.closed && second.closed)
  }

  @Test
  fun settlesBottomSheetAndPeeksDrawer() {
    val helper = androidx.customview.widget.g_2(20)
    val behavior = BottomSheetBehavior<View>(helper, 2)
    val tracker = SheetSettleTracker(behavior, 3).also { run(it, 12) }
    // Kind 12 leaves the behavior in state 3 without posting another settle.
    assertTrue(!tracker.posted && behavior.L == 3)
    val layout = h(context).apply { right = 1000 }
    val (left, right) = View(context) to View(context)
    layout.addView(left.apply { layout(-300, 0, 0, 9) }, e_2(300, 3))
    layout.addView(right.apply { layout(700, 0, 1000, 9) }, e_2(300, 5))
    run(androidx.drawerlayout.widget.g_2(3, helper, layout), 10)
    // Kind 10 peeks the left drawer 20 pixels in, from -300 to -280, leaves the right one in
    // place, marks the left's params, and cancels child touches.
    assertTrue(left.left == -280 && right.left == 1000 && (left.layoutParams as e_2).c && layout.childTouchesCancelled)
  }

  // Records each scroll amount, and records 0 for each repost, so the list shows one scroll and
  // then one reschedule.
  private class RecordingList : ListView(RuntimeEnvironment.getApplication()) {
    val scrolled = ArrayList<Int>()
    override fun scrollListBy(y: Int) { scrolled.add(y) }
    override fun postOnAnimation(action: Runnable) { scrolled.add(0) }
    override fun canScrollList(direction: Int) = true
  }

  @Test
  fun autoScrollsOneFrameOrThrowsWhenNeverStarted() {
    val list = RecordingList()
    val scroller = ScrollRamp(200, 100, 2f)
    val helper = ListAutoScroller(list, scroller).apply { animating = true }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    val now = AnimationUtils.currentAnimationTimeMillis()
    // With the ramp started 300 ms ago and the last step 16 ms ago, one run scrolls by 32 and
    // reposts.
    scroller.startTime = now - 300
    scroller.deltaTime = now - 16
    run(helper, 2)
    assertEquals(listOf(32, 0), list.scrolled)
    scroller.deltaTime = 0
    // A zero delta time makes the run throw.
    assertThrows(RuntimeException::class.java) { run(helper, 2) }
  }

  @Test
  fun smallJobsReachTheirTargets() {
    var performed = false
    run(DeferredAction { performed = true }, 0)
    // Kind 1 catches the runnable's failure and logs it once under Executor; kind 4 on a plain
    // object does nothing that throws.
    run(Runnable { error("failed") }, 1)
    run(Any(), 4)
    val controller = ImageController()
    val releaser = ReleaseQueue(arrayListOf(controller))
    run(releaser, 3)
    // Kind 3 releases each queued controller and empties the temporary list.
    assertTrue(performed && ShadowLog.getLogsForTag("Executor").size == 1 && controller.released && releaser.tempList.isEmpty())
    val worker = Worker({ "done" }).also { run(it, 5) }
    // Kind 5 records a normal result, and records an Error as the failure.
    val failing = Worker({ throw OutOfMemoryError() }).also { run(it, 5) }
    val list = A0_2(context, Runnable {}).also { run(it, 6) }
    val field = SearchView.SearchAutoComplete(context, true).also { run(it, 7) }
    assertTrue(worker.t.result == "done" && failing.t.failure is OutOfMemoryError && list.A == null && list.drawableStateRefreshed && !field.v)
    val toolbar = Toolbar().also { run(it, 8) }
    val dragHelper = androidx.customview.widget.g_2(0, 1).also { run(it, 9) }
    val liveData = A_2<Any?>("value").also { run(it, 11) }
    // The test expects the soft keyboard to be shown and kind 8 to have opened the toolbar's
    // overflow menu.
    assertTrue(shadowOf(context.getSystemService(InputMethodManager::class.java)).isSoftInputVisible && toolbar.overflowMenuShown)
    assertTrue(dragHelper.dragState == 0 && liveData.value == "value" && liveData.f === A_2.k)
  }

  @Test
  fun rpcTasksReachTheirTargets() {
    val listener = StreamListener().apply { pending.add("m") }
    run(ReadyNotification(listener), 19)
    val stream = BufferedStream(listener, cancelled = true)
    run(StreamStartTask(stream), 20)
    // On a cancelled stream, kind 27 delivers nothing; the uncancelled stream then delivers the
    // pending message.
    run(stream, 27)
    assertTrue(listener.ready && stream.started && listener.delivered.isEmpty())
    run(BufferedStream(listener), 27)
    val transport = ClientTransport()
    // Kind 21 clears both shutdown fields and shuts the old transport with an UNAVAILABLE status.
    val updated = RpcSubchannel(Any(), transport).also { run(AddressUpdateTask(it), 21) }
    assertTrue(listener.delivered == listOf("m") && updated.shutdownDueToUpdateTask == null && updated.shutdownDueToUpdateTransport == null)
    assertEquals(CallStatus("UNAVAILABLE", "InternalSubchannel closed transport due to address change"), transport.shutdownStatus)
    val channel = RpcChannel(NameResolver(), true).also { run(ChannelTask(it), 22) }
    val refresh = NameResolverRefresh(channel)
    // Run through the channel's sync context, kind 23 refreshes the name resolver.
    channel.syncContext.execute(DispatchTask(refresh, 23))
    val subchannel = RpcSubchannel(null, null).also { run(SubchannelHandle(it), 24) }
    var fired = 0
    val waiting = DelayedTask(Deadline(Long.MAX_VALUE), { fired++ }, CompletableFuture<Any>()).also { run(it, 25) }
    // Across both delayed tasks the callback fires once, and the first task's scheduled future is
    // cleared.
    run(DelayedTask(Deadline(0), { fired++ }, null), 25)
    val call = CallTarget().also { run(CallbackTask(it), 26) }
    run(StreamChangeTask(StreamHolder(stream), "change"), 28)
    var next = false
    run(SerialTask(java.util.ArrayDeque(listOf(Runnable { next = true }))), 29)
    assertTrue(channel.nameResolver.refreshed && !channel.idle && subchannel.shutdownStatus === RpcChannel.SUBCHANNEL_SHUTDOWN_STATUS)
    assertTrue(waiting.scheduledFuture == null && fired == 1 && call.completed && stream.applied == listOf("change") && next)
  }
}
