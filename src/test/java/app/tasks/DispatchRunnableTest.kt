/*
 * Robolectric tests that build a DispatchRunnable from a kind code, a target and an argument, run
 * it at once, and then read the target's fields to check what that kind did. Kinds 0 to 2 act on
 * FirestoreSettings, 4 to 6 on a PlayerCore's video output, 7 on the install-referrer bridge, and
 * 9 and 13 on result futures, while each other kind forwards to a single target. The retry check
 * borrows the delegating helper from MultiTaskRunnableTest.kt, which stores its specs in the
 * WorkManagerCore singleton, so the constraint state set there is what the queued workers read.
 */
package app.tasks

import analytics.*
import android.app.*
import android.graphics.*
import android.os.*
import android.view.*
import androidx.activity.*
import androidx.work.impl.*
import androidx.work.impl.workers.*
import app.*
import com.facebook.react.bridge.*
import com.facebook.react.devsupport.*
import com.facebook.react.devsupport.interfaces.*
import com.facebook.react.fabric.*
import com.facebook.react.fabric.mounting.*
import com.facebook.react.internal.*
import com.facebook.react.modules.blob.*
import com.facebook.react.modules.core.*
import com.google.android.datatransport.runtime.scheduling.jobscheduling.*
import com.google.android.gms.tasks.*
import com.google.firebase.firestore.auth.*
import com.google.firebase.firestore.core.*
import com.reactnativecommunity.webview.*
import com.swmansion.reanimated.*
import common.*
import common.VideoEventDispatcher
import concurrency.*
import constraints.*
import events.*
import fonts.*
import java.lang.reflect.Proxy
import java.util.*
import media.*
import org.junit.*
import org.robolectric.Shadows.shadowOf
import player.*
import referrer.*
import trackers.*
import video.*
import workbase.*
import workruntime.*
import workutil.*

class DispatchRunnableTest : RobolectricTest() {
  // Runs each DispatchRunnable directly on the calling thread, so the check right after a call
  // sees its effect without draining a looper or executor.
  private fun run(kind: Int, target: Any?, arg: Any?) = DispatchRunnable(kind, target, arg).run()

  @Test
  fun settingsValidateAndRecordEvents() {
    val settings = FirestoreSettings()
    assertThrows(IllegalStateException::class.java) { run(0, settings, true) }
    val host = ReactContext(context).also { run(1, settings, it) }
    assertTrue(settings.persistenceEnabled == true && settings.host === host)
    // Only names mapped to true are filtered out: with asserted set to true and open to false, the
    // events new, asserted and open leave new and open recorded, in the order they were sent.
    settings.firestoreOnDeviceInference.putAll(mapOf("asserted" to true, "open" to false))
    listOf("new", "asserted", "open").forEach { run(2, settings, TrackedEvent(it)) }
    assertEquals(listOf(TrackedEvent("new"), TrackedEvent("open")), settings.eventInteractions)
  }

  @Test
  fun playerGetsVideoSizeDecoderEventAndNewSurface() {
    val player = PlayerCore()
    val dispatcher = VideoEventDispatcher(PlayerComponentListener(player))
    val size = FrameSize(640, 480).also { run(4, dispatcher, it) }
    run(5, dispatcher, "decoder")
    // single() also requires exactly one listener invocation and one analytics event across both
    // kinds: kind 4 gives the flag-25 invocation carrying the size, and kind 5 gives the decoder
    // event with id 1019.
    val (flag, invocation) = player.listeners.sent.single()
    val (time, id, event) = player.analytics.events.single()
    assertTrue(player.videoSize === size && flag == 25 && (invocation as ListenerInvocation).value === size)
    assertTrue(id == 1019 && (event as DecoderEventInvocation).eventTime === time && event.decoderName == "decoder")
    val holder = GlSurfaceHolder().apply { surfaceListeners.add(PlayerComponentListener(player)) }
    // Kind 6 is expected to wrap the texture in a new Surface and hand it to the player; the
    // second call, with another texture, must release the first surface and leave the holder and
    // the player sharing the new, valid one.
    val texture = SurfaceTexture(0).also { run(6, holder, it) }
    val first = player.surface!!
    run(6, holder, SurfaceTexture(1))
    assertTrue(shadowOf(first).surfaceTexture === texture && holder.surface === player.surface && player.surface!!.isValid && !first.isValid)
  }

  @Test
  fun connectsReferrerClientOrReportsFailure() {
    val bridge = InstallReferrerBridge(context.getSharedPreferences("referrer", 0))
    run(7, bridge, context)
    val failed = InstallReferrerBridge(bridge.preferences).also { run(7, it, null) }
    assertTrue(Proxy.isProxyClass(bridge.installReferrerStateListener!!.javaClass) && bridge.client is InstallReferrerClient && failed.client == null)
  }

  @Test
  fun completersForwardCancellationResultsAndRetries() {
    // The runner wraps a result that is already cancelled, so kind 9 is expected to mark the
    // target future with a CancellationMarker instead of a value.
    val future = SettableResult().also { run(9, WorkerRunner(SettableResult().apply { cancel(true) }), it) }
    val worker = ListenableWorker(context, WorkerParameters(UUID.randomUUID(), InputData(emptyMap()), Runnable::run))
    // Kind 13 only links the futures: the worker's foreground info is set after the run, and
    // forwarded is expected to receive "info" then.
    val forwarded = SettableResult().also { run(13, ForegroundInfoTask(SettableResult(), worker), it) }
    worker.foregroundInfo.set("info")
    assertTrue(future.state is CancellationMarker && forwarded.state == "info")
    val queued = ArrayList<Runnable>()
    // Both workers queue their delegated work instead of running it, so the idle constraint is
    // marked unmet before the queue drains; then the worker needing only "on" is expected to
    // succeed and the one needing "idle" to retry.
    val (kept, retrying) = listOf("on", "idle").map { delegating(ListenableWorker::class.java.name, it, queued::add) }
    WorkManagerCore.getInstance(context).trackers.setMet("idle", false)
    queued.forEach(Runnable::run)
    assertTrue(kept.w.state is SuccessResult && retrying.w.state is RetryResult)
  }

  @Test
  fun forwardsReachTheirTargets() {
    val callback = TypefaceCallback().also { run(3, it, Typeface.DEFAULT) }
    val processor = WorkProcessor(WorkDatabase()).also { run(8, it, WorkGenerationId("work", 0)) }
    val service = JobInfoSchedulerService().also { run(10, it, null) }
    val promise = Promise().also { run(11, "output", it) }
    val seen = ArrayList<Any?>()
    val watchers = listOf(ConstraintWatcher { seen.add(it) }, ConstraintWatcher { seen.add(it) }).also { run(12, it, StateTracker("met")) }
    assertTrue(callback.typeface === Typeface.DEFAULT && processor.finished[WorkGenerationId("work", 0)] == false && promise.value == "output")
    assertTrue(shadowOf(service).isJobFinished && !shadowOf(service).isRescheduleNeeded && seen == listOf("met", "met") && watchers[1].currentValue == "met")
    var ran = false
    // Kind 14 takes no target and runs its argument; the check expects the calling thread's
    // priority to be 10 afterwards, the value of Process.THREAD_PRIORITY_BACKGROUND.
    run(14, null, Runnable { ran = true })
    assertTrue(ran && Process.getThreadPriority(Process.myTid()) == 10)
    val fragment = androidx.fragment.app.G_2()
    val observer = C_2().also { run(15, fragment, it) }
    val loading = DefaultDevLoadingViewImplementation().also { run(17, it, "Loading") }
    val status = object : PackagerStatusCallback {}
    val failure = Exception("red box")
    val devSupport = DevSupportManagerBase().also { run(18, it, status) }.also { run(19, it, failure) }
    val view = View(context)
    val mounting = SurfaceMountingManager(mutableListOf(view)).also { run(20, it, view) }
    assertTrue(fragment.observers == listOf(observer) && loading.message == "Loading" && devSupport.packagerStatusCallback === status)
    assertTrue(devSupport.lastException === failure && mounting.views.isEmpty())
    val reactContext = ReactContext(context)
    // Here the context is the target and the module is the argument; kind 21 is expected to hand
    // the context to the module.
    val blobs = BlobModule().also { run(21, reactContext, it) }
    val provider = object : ChoreographerProvider {}
    val choreographer = ReactChoreographer().also { run(22, it, provider) }
    val activity = Activity()
    val onStop = Runnable {}
    // Kinds 23 and 24 register the same runnable in ActivityScope.onStop, keyed by the fragment
    // and the activity they were run with.
    run(23, fragment, onStop)
    run(24, activity, onStop)
    assertTrue(blobs.collectorContext === reactContext && choreographer.provider === provider)
    assertTrue(ActivityScope.onStop[fragment] == listOf(onStop) && ActivityScope.onStop[activity] == listOf(onStop))
    val client = FirestoreClient()
    val source = TaskCompletionSource<Any?>().also { run(25, client, it) }
    run(26, client, User("uid"))
    run(27, client, listOf("doc"))
    val bridge = RNCWebView.RNCWebViewBridge().also { run(28, it, "hello") }
    val uiManager = FabricUIManager()
    val reanimated = ReanimatedModule().also { run(29, it, uiManager) }
    assertTrue(source.complete && client.currentUser == User("uid") && client.documents == listOf("doc"))
    assertTrue(bridge.postedMessages == listOf("hello") && reanimated.uiManager === uiManager)
  }
}
