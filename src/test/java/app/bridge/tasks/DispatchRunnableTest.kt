/*
 * Drives DispatchRunnable, which picks its action from an integer kind and applies it to a target,
 * an argument and a payload. The tests cover event storage, image caching, font loading, playback
 * analytics, surfaces and library calls. Every test asserts on state right after a synchronous
 * run(), except the font loader test, which awaits its executor.
 */
package app.bridge.tasks

import analytics.*
import android.net.*
import android.util.*
import android.view.*
import androidx.emoji2.text.*
import app.*
import app.tasks.*
import cachekeys.*
import collect.*
import com.facebook.react.*
import com.facebook.react.bridge.*
import com.facebook.react.devsupport.*
import com.facebook.react.devsupport.interfaces.*
import com.facebook.react.jstasks.*
import com.google.android.gms.tasks.*
import com.google.firebase.firestore.*
import com.google.firebase.firestore.bundle.*
import com.google.firebase.firestore.core.*
import diskcache.*
import dispatch.*
import drm.*
import emoji.*
import events.*
import filecache.*
import fonts.*
import images.*
import java.io.*
import java.lang.reflect.Proxy
import java.util.concurrent.*
import java.util.concurrent.locks.*
import loading.*
import media.*
import org.junit.*
import org.robolectric.*
import org.robolectric.shadows.*
import persistence.*
import playback.*
import player.*
import references.*
import scheduling.*
import source.*
import surface.*
import tracking.*
import transport.*
import video.*

class DispatchRunnableTest : RobolectricTest() {
  // Lets tests name the kind first while the constructor takes it last; argument and payload
  // default to null for shorter calls.
  private fun run(kind: Int, target: Any?, argument: Any? = null, payload: Any? = null) = DispatchRunnable(target, argument, payload, kind).run()

  @Test
  fun schedulesEventIntoItsBackendsStore() {
    val store = EventStore()
    val backends = mapOf("cct" to Callback("cct"))
    val errors = ArrayList<Exception?>()
    // One event goes to a registered backend and to an unregistered one; the callback gets null
    // for the first and an exception for the missing name.
    for (name in listOf("cct", "other")) DispatchRunnable(EventScheduler(backends, store), EventContext(name), { errors.add(it) }, Event("e")).run()
    // Only the registered backend's store receives the event, and the stored event now carries a
    // backend entry naming that backend.
    assertEquals(mapOf("cct" to listOf(Event("e", mapOf("backend" to "cct")))), store.persisted)
    assertTrue(errors[0] == null && errors[1]!!.message == "Transport backend 'other' is not registered")
  }

  @Test
  fun writesStagedImageThenUnstagesAndClosesIt() {
    val dir = tempDir()
    val staging = StagingArea()
    val key = SimpleCacheKey("k")
    val image = EncodedImageData(CloseableRefs.of("img".toByteArray())).also { staging.entries[key] = it }
    run(3, BufferedCache(staging, DiskFileCache(DiskStorage(dir))), key, image)
    // The file takes the key's name and holds the image bytes, the staging entry is gone, and the
    // image is closed.
    assertTrue(File(dir, "k").readText() == "img" && staging.entries.isEmpty() && image.closed)
  }

  @Test
  fun loadsEmojiFontOnTheExecutorOrFails() {
    val font = File.createTempFile("emoji", ".ttf").apply { writeBytes(byteArrayOf(0, 0, 0, 3)) }
    val callback = LoaderCallback()
    // Builds a fresh one-thread executor for each load and returns it, so each attempt can be
    // checked on its own.
    val load = { ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, LinkedBlockingQueue()).also { run(4, BackgroundLoader(context), callback, it) } }
    assertTrue(load().isShutdown && callback.failure!!.message == "EmojiCompat font provider not available on this device.")
    FontConfigFactory.installedFont = FontResult(0, Uri.fromFile(font))
    // With a font installed, the load runs on the executor, which then ends, and the callback
    // receives a repository.
    assertTrue(load().awaitTermination(5, TimeUnit.SECONDS) && callback.repository!!.metadata.size == 3)
  }

  @Test
  fun rebuildsPeriodQueueAndReportsFormats() {
    val player = PlayerCore()
    val tracker = player.analytics.queueTracker
    val (first, reading) = PeriodId() to PeriodId()
    // Kind 14 rebuilds the queue from two periods: the first becomes both playing and current, and
    // the payload becomes the reading period.
    run(14, QueueNotifier(player.analytics), ListBuilder().add(first).add(PeriodId()), reading)
    assertEquals(listOf(2, first, reading, first), listOf(tracker.queue!!.size, tracker.playingPeriod, tracker.readingPeriod, tracker.currentPeriod))
    assertSame(player.timeline, tracker.timeline)
    val (format, reuse) = Format() to DecoderReuseInfo()
    run(1, VideoEventDispatcher(PlayerListener(player)), format, reuse)
    run(17, AudioEventDispatcher(PlayerListener(player)), Format(), reuse)
    val (video, audio) = player.analytics.events
    val event = video.third as FormatChangedEvent
    // The video run also sets the player's video format; the two dispatchers record under
    // different event ids, with video first.
    assertTrue(player.videoFormat === format && video.second == 1017 && audio.second == 1009 && event.eventTime === video.first)
    assertTrue(event.eventTime.periodId === first && event.format === format && event.reuseInfo === reuse)
  }

  @Test
  fun signalsOnceInitializesPlayerAndSyncsSurface() {
    val lock = ReentrantLock()
    var signals = 0
    // Wraps a real condition but counts signal() calls instead of signalling.
    val condition = object : Condition by lock.newCondition() { override fun signal() { signals++ } }
    val flag = kotlin.jvm.internal.m_2()
    // Two runs sharing one flag must signal once in total and leave the lock released.
    repeat(2) { run(16, lock, flag, condition) }
    assertTrue(signals == 1 && !lock.isLocked)
    val view = ExoPlayerView()
    val source = MediaSourceInfo()
    run(19, view, source, view)
    assertSame(source, view.currentSource)
    // A null source flags the view as failed, emits one error whose text starts with that code,
    // and writes two log lines.
    run(19, view, null, view)
    assertTrue(view.initFailed && view.eventEmitter.errors.single().startsWith("1001 ") && ShadowLog.getLogsForTag("ReactExoplayerView").size == 2)
    val applied = ArrayList<Any>()
    // Records the first argument of any call on the root, so the applied transaction can be
    // inspected.
    val root = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AttachedSurfaceControl::class.java)) { _, _, args -> applied.add(args[0]) } as AttachedSurfaceControl
    var ran = false
    val holder = SyncGroupHolder()
    // Kind 21 runs the runnable, applies one transaction to the root, and makes the root the sync
    // group's only surface.
    run(21, holder, RootedSurfaceView(root), Runnable { ran = true })
    assertTrue(ran && applied.single() is SurfaceControl.Transaction && holder.syncGroup!!.surfaces.single() === root)
  }

  // Supplies a chosen root surface control, which kind 21 reads from the view.
  private class RootedSurfaceView(val root: AttachedSurfaceControl?) : SurfaceView(RuntimeEnvironment.getApplication()) {
    override fun getRootSurfaceControl() = root
  }

  @Test
  fun forwardsReachTheirLibraries() {
    // Kind 0 is built kind-first and stores the string as the transaction's id.
    val transaction = FirestoreTransactionContext().also { DispatchRunnable(0, FirestoreSettings(), it, "tx1").run() }
    val tasks = HeadlessJsTaskContext()
    val service = HeadlessJsTaskService().also { run(5, tasks, HeadlessJsTaskConfig(), it) }
    val reactContext = ReactApplicationContext(context)
    val manager = ReactInstanceManager().also { run(6, it, arrayOf<ReactInstanceEventListener>(), reactContext) }
    val overlay = PausedInDebuggerOverlayDialogManager()
    DispatchRunnable(7, overlay, object : DevSupportManager.PausedInDebuggerOverlayCommandListener {}, "Paused").run()
    assertTrue(transaction.transactionId == "tx1" && service.activeTasks == tasks.runningTasks.keys && manager.currentReactContext === reactContext)
    val values = ArrayList<Any?>()
    run(8, AsyncEventListener { value, _ -> values.add(value) }, "snapshot")
    val client = FirestoreClient()
    val (reader, bundle) = BundleReader() to LoadBundleTask()
    run(9, client, reader, bundle)
    val written = TaskCompletionSource<Any?>().also { run(10, client, listOf("set"), it) }
    val named = TaskCompletionSource<Any?>().also { DispatchRunnable(11, client, it, "query").run() }
    assertTrue(overlay.message == "Paused" && values == listOf("snapshot") && bundle.reader === reader)
    assertTrue(written.complete && client.mutations == listOf("set") && named.value == "query")
    val errors = arrayOfNulls<Throwable>(1)
    val done = Semaphore(0)
    // Kind 12 stores the runnable's exception in the array's only slot and still releases the
    // semaphore.
    run(12, Runnable { error("failed") }, errors, done)
    val called = TaskCompletionSource<Any?>().also { run(13, Callable { 42 }, Executor(Runnable::run), it) }
    assertTrue(errors[0] is IllegalStateException && done.tryAcquire() && called.value == 42)
    val collector = PlayerCore().analytics
    val (period, error, load) = Triple(PeriodId(), Exception("drm"), LoadData())
    run(15, ForwardingListener(SourceList(collector)), Pair(1, period), error)
    run(20, DrmEventDispatcher(2, period), collector, error)
    // Kind 99, used nowhere else here, still reaches the source dispatcher; the collector must
    // hold all three events in call order, each with its id.
    run(99, SourceEventDispatcher(3, period), collector, load)
    assertEquals(listOf(listOf(1, period, error), listOf(2, period, error), listOf(3, period, load)), collector.received)
    val (pip, leave) = PictureInPictureListener() to UserLeaveHintListener()
    val activity = androidx.activity.p_2(mutableListOf(pip), mutableListOf(leave))
    run(18, activity, pip, leave)
    assertTrue(activity.pictureInPictureListeners.isEmpty() && activity.userLeaveHintListeners.isEmpty())
  }
}
