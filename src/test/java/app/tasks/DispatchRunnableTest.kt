package app.tasks

import android.app.Activity
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.os.Process
import android.view.View
import androidx.activity.C_2
import androidx.work.impl.workers.ConstraintTrackingWorker
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactContext
import com.facebook.react.devsupport.DefaultDevLoadingViewImplementation
import com.facebook.react.devsupport.DevSupportManagerBase
import com.facebook.react.fabric.FabricUIManager
import com.facebook.react.fabric.mounting.SurfaceMountingManager
import com.facebook.react.internal.ChoreographerProvider
import com.facebook.react.modules.blob.BlobModule
import com.facebook.react.modules.core.ReactChoreographer
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.firestore.auth.User
import com.google.firebase.firestore.core.ActivityScope
import com.google.firebase.firestore.core.FirestoreClient
import com.reactnativecommunity.webview.RNCWebView
import com.swmansion.reanimated.ReanimatedModule
import common.VideoEventDispatcher
import common.WorkGenerationId
import concurrency.CancellationMarker
import concurrency.SettableResult
import constraints.ConstraintWatcher
import events.TrackedEvent
import fonts.TypefaceCallback
import media.FrameSize
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import player.ListenerInvocation
import player.PlayerComponentListener
import player.PlayerCore
import analytics.DecoderEventInvocation
import referrer.InstallReferrerBridge
import referrer.InstallReferrerClient
import trackers.StateTracker
import video.GlSurfaceHolder
import workbase.InputData
import workbase.ListenableWorker
import workbase.RetryResult
import workbase.WorkerParameters
import workruntime.WorkProcessor
import workruntime.WorkerRunner
import workutil.ForegroundInfoTask
import androidx.work.impl.WorkDatabase
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.lang.reflect.Proxy
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTest {
  private val context = RuntimeEnvironment.getApplication()

  private fun run(kind: Int, target: Any?, arg: Any?) = DispatchRunnable(kind, target, arg).run()

  private fun worker() = ListenableWorker(context, WorkerParameters(UUID.randomUUID(), InputData(emptyMap()), Runnable::run))

  @Test
  fun settingsTakeFlagOrHostThenValidate() {
    val settings = FirestoreSettings()
    assertThrows(IllegalStateException::class.java) { run(0, settings, true) }
    assertEquals(true, settings.persistenceEnabled)
    val host = ReactContext(context)
    run(1, settings, host)
    assertSame(host, settings.host)
  }

  @Test
  fun recordsUnknownOrUnassertedEvents() {
    val settings = FirestoreSettings()
    settings.firestoreOnDeviceInference["asserted"] = true
    settings.firestoreOnDeviceInference["open"] = false
    listOf("new", "asserted", "open").forEach { run(2, settings, TrackedEvent(it)) }
    assertEquals(listOf("new", "open"), settings.eventInteractions.map { it.eventName })
  }

  @Test
  fun playerGetsVideoSizeAndDecoderEvent() {
    val player = PlayerCore()
    val dispatcher = VideoEventDispatcher(PlayerComponentListener(player))
    val size = FrameSize(640, 480)
    run(4, dispatcher, size)
    assertSame(size, player.videoSize)
    val (flag, invocation) = player.listeners.sent.single()
    assertEquals(25, flag)
    assertSame(size, (invocation as ListenerInvocation).value)
    run(5, dispatcher, "decoder")
    val (time, id, event) = player.analytics.events.single()
    assertEquals(1019, id)
    assertSame(time, (event as DecoderEventInvocation).eventTime)
    assertEquals("decoder", event.decoderName)
  }

  @Test
  fun installsNewSurfaceThenReleasesTheOld() {
    val player = PlayerCore()
    val holder = GlSurfaceHolder()
    holder.surfaceListeners.add(PlayerComponentListener(player))
    val first = SurfaceTexture(0)
    run(6, holder, first)
    assertSame(first, holder.surfaceTexture)
    val firstSurface = player.surface!!
    assertSame(first, shadowOf(firstSurface).surfaceTexture)
    val second = SurfaceTexture(1)
    run(6, holder, second)
    assertSame(second, shadowOf(player.surface).surfaceTexture)
    assertFalse(firstSurface.isValid)
    assertTrue(player.surface!!.isValid)
  }

  @Test
  fun connectsReferrerClientOrReportsFailure() {
    val preferences = context.getSharedPreferences("referrer", 0)
    val bridge = InstallReferrerBridge(preferences)
    InstallReferrerClient.storeReferrer = "utm_source=store"
    run(7, bridge, context)
    assertTrue(Proxy.isProxyClass(bridge.installReferrerStateListener!!.javaClass))
    assertEquals("utm_source=store", preferences.getString("installReferrer", null))
    val err = ByteArrayOutputStream()
    System.setErr(PrintStream(err))
    run(7, InstallReferrerBridge(preferences), null)
    assertTrue(err.toString().startsWith("RNInstallReferrerClient exception. getInstallReferrer will be unavailable: "))
  }

  @Test
  fun workAndJobSchedulingReachTheirTargets() {
    val processor = WorkProcessor(WorkDatabase())
    val id = WorkGenerationId("work", 0)
    run(8, processor, id)
    assertEquals(false, processor.finished[id])
    val service = Robolectric.buildService(JobInfoSchedulerService::class.java).get()
    run(10, service, null)
    assertTrue(shadowOf(service).isJobFinished)
    assertFalse(shadowOf(service).isRescheduleNeeded)
    val promise = Promise()
    run(11, "output", promise)
    assertEquals("output", promise.value)
    var ran = false
    run(14, null, Runnable { ran = true })
    assertTrue(ran)
    assertEquals(Process.THREAD_PRIORITY_BACKGROUND, Process.getThreadPriority(Process.myTid()))
  }

  @Test
  fun cancelledCompleterCancelsFutureOtherwiseForegroundInfoIsForwarded() {
    val future = SettableResult()
    run(9, WorkerRunner(SettableResult()), future)
    assertNull(future.state)
    run(9, WorkerRunner(SettableResult().apply { cancel(true) }), future)
    assertTrue(future.state is CancellationMarker)
    val worker = worker()
    val forwarded = SettableResult()
    run(13, ForegroundInfoTask(SettableResult(), worker), forwarded)
    worker.foregroundInfo.set("info")
    assertEquals("info", forwarded.state)
    val cancelled = SettableResult()
    run(13, ForegroundInfoTask(SettableResult().apply { cancel(true) }, worker), cancelled)
    assertTrue(cancelled.state is CancellationMarker)
  }

  @Test
  fun watchersGetTheCurrentState() {
    val seen = ArrayList<Any?>()
    val watchers = listOf(ConstraintWatcher { seen.add(it) }, ConstraintWatcher { seen.add(it) })
    run(12, watchers, StateTracker("met"))
    assertEquals(listOf("met", "met"), seen)
    assertEquals("met", watchers[1].currentValue)
  }

  @Test
  fun delegateResultIsForwardedOrRetried() {
    val worker = ConstraintTrackingWorker(context, worker().parameters)
    run(16, worker, SettableResult().apply { set("done") })
    assertEquals("done", worker.w.state)
    val retrying = ConstraintTrackingWorker(context, worker().parameters).apply { v = true }
    run(16, retrying, SettableResult())
    assertTrue(retrying.w.state is RetryResult)
  }

  @Test
  fun forwardsReachTheirLibraries() {
    val callback = TypefaceCallback()
    run(3, callback, Typeface.DEFAULT)
    assertSame(Typeface.DEFAULT, callback.typeface)
    val fragment = androidx.fragment.app.G_2()
    val observer = C_2()
    run(15, fragment, observer)
    assertSame(observer, fragment.observers.single())
    val loading = DefaultDevLoadingViewImplementation()
    run(17, loading, "Loading")
    assertEquals("Loading", loading.message)
    val devSupport = DevSupportManagerBase()
    val failure = Exception("red box")
    run(19, devSupport, failure)
    assertSame(failure, devSupport.lastException)
    val view = View(context)
    val mounting = SurfaceMountingManager(mutableListOf(view))
    run(20, mounting, view)
    assertTrue(mounting.views.isEmpty())
    val reactContext = ReactContext(context)
    val blobs = BlobModule()
    run(21, reactContext, blobs)
    assertSame(reactContext, blobs.collectorContext)
    val choreographer = ReactChoreographer()
    val provider = object : ChoreographerProvider {}
    run(22, choreographer, provider)
    assertSame(provider, choreographer.provider)
    val activity = Activity()
    val onStop = Runnable {}
    run(23, fragment, onStop)
    run(24, activity, onStop)
    assertEquals(listOf(onStop), ActivityScope.onStop[fragment])
    assertEquals(listOf(onStop), ActivityScope.onStop[activity])
    val client = FirestoreClient()
    val source = TaskCompletionSource<Any?>()
    run(25, client, source)
    assertTrue(source.complete)
    run(26, client, User("uid"))
    assertEquals(User("uid"), client.currentUser)
    run(27, client, listOf("doc"))
    assertEquals(listOf("doc"), client.documents)
    val bridge = RNCWebView.RNCWebViewBridge()
    run(28, bridge, "hello")
    assertEquals(listOf("hello"), bridge.postedMessages)
    val reanimated = ReanimatedModule()
    val uiManager = FabricUIManager()
    run(29, reanimated, uiManager)
    assertSame(uiManager, reanimated.uiManager)
  }
}
