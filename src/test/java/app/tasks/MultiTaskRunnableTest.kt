package app.tasks

import actions.DeferredAction
import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.net.Uri
import android.view.Surface
import android.view.View
import android.widget.FrameLayout
import androidx.emoji2.text.FontResult
import androidx.work.impl.WorkSpec
import androidx.work.impl.workers.ConstraintTrackingWorker
import com.facebook.react.fabric.mounting.MountItemDispatcher
import com.facebook.react.fabric.mounting.SurfaceMountingManager
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.ReactChoreographer
import com.facebook.react.modules.debug.DevMenuModule
import com.facebook.react.modules.debug.DevSettingsModule
import com.google.firebase.firestore.ListenerRegistration
import com.swmansion.gesturehandler.react.RNGestureHandlerModule
import concurrency.CancellationMarker
import core.NotifeeCoreSource
import gesture.*
import gesturehost.HandlerHost
import loading.LoaderCallback
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowTrace
import player.PlayerComponentListener
import player.PlayerCore
import referrer.InstallReferrerBridge
import referrer.InstallReferrerClient
import referrer.ReferrerInvocationHandler
import scheduling.TaskHost
import screens.StackView
import screens.WrappedScreen
import sync.ReferenceCounter
import sync.SharedResource
import video.GlSurfaceHolder
import workbase.*
import workruntime.WorkManagerCore
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class MultiTaskRunnableTest {
  private val context = RuntimeEnvironment.getApplication()

  private fun run(target: Any?, kind: Int) = MultiTaskRunnable(target, kind).run()

  class ThrowingWorker(context: Context, parameters: WorkerParameters) : ListenableWorker(context, parameters) {
    override fun startWork() = error("cannot start")
  }

  @Test
  fun releasesAtZeroAndThrowsBelow() {
    val counter = ReferenceCounter(2, SharedResource())
    run(counter, 1)
    assertFalse(counter.resource.released)
    run(counter, 1)
    assertTrue(counter.resource.released)
    assertEquals("-1", assertThrows(IllegalStateException::class.java) { run(counter, 1) }.message)
  }

  @Test
  fun detachesPlayersThenReleasesSurfaceOnce() {
    val player = PlayerCore()
    val surface = Surface(SurfaceTexture(0))
    player.setOutputSurface(surface)
    val holder = GlSurfaceHolder(SurfaceTexture(0), surface)
    holder.surfaceListeners.add(PlayerComponentListener(player))
    run(holder, 2)
    assertNull(player.surface)
    assertFalse(surface.isValid)
    assertNull(holder.surface ?: holder.surfaceTexture)
    player.setOutputSurface(surface)
    run(holder, 2)
    assertSame(surface, player.surface)
  }

  @Test
  fun savesInstallReferrerOrReportsFailure() {
    val preferences = context.getSharedPreferences("referrer", 0)
    val bridge = InstallReferrerBridge(preferences)
    val client = InstallReferrerClient.newBuilder(context).build().apply { connected = true }
    bridge.client = client
    InstallReferrerClient.storeReferrer = "utm_medium=app"
    run(ReferrerInvocationHandler(bridge, 0), 3)
    assertEquals("utm_medium=app", preferences.getString("installReferrer", null))
    assertFalse(client.connected)
    val err = ByteArrayOutputStream()
    System.setErr(PrintStream(err))
    run(ReferrerInvocationHandler(bridge, 0), 3)
    assertTrue(err.toString().startsWith("RNInstallReferrerClient exception. getInstallReferrer will be unavailable: "))
  }

  @Test
  fun stopsAndResetsOnlyABeganHandler() {
    val began = GestureHandler(2)
    run(HandlerHost(began), 12)
    assertEquals(0, began.state)
    val active = GestureHandler(4)
    run(HandlerHost(active), 12)
    assertEquals(4, active.state)
  }

  @Test
  fun bringsWrappedScreenToFront() {
    val parent = FrameLayout(context)
    val screen = View(context)
    parent.addView(screen)
    parent.addView(View(context))
    run(null, 14)
    run(WrappedScreen(screen), 14)
    assertSame(screen, parent.getChildAt(1))
  }

  @Test
  fun runsPendingRunnableOnceAndKeepsItWhenItThrows() {
    var runs = 0
    val holder = androidx.activity.m_2 { runs++ }
    run(holder, 15)
    run(holder, 15)
    assertEquals(1, runs)
    val throwing = androidx.activity.m_2 { error("failed") }
    assertThrows(IllegalStateException::class.java) { run(throwing, 15) }
    assertNotNull(throwing.q)
  }

  private fun emojiLoader(code: Int, file: File): Pair<androidx.emoji2.text.o, LoaderCallback> {
    val loader = androidx.emoji2.text.o(context, FontResult(code, Uri.fromFile(file)))
    return loader to LoaderCallback().also { loader.w = it }
  }

  @Test
  fun loadsEmojiMetadataOrReportsWhyNot() {
    val font = File.createTempFile("emoji", ".ttf").apply { writeBytes(byteArrayOf(0, 0, 0, 7)) }
    val (loader, callback) = emojiLoader(0, font)
    run(loader, 17)
    assertEquals(7, callback.repository!!.metadata.size)
    assertNull(loader.w)
    assertEquals(listOf("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface", "TypefaceCompat.createFromFontInfo", "EmojiCompat.MetadataRepo.create").sorted(), ShadowTrace.getPreviousSections().sorted())
    assertTrue(ShadowTrace.getCurrentSections().isEmpty())
    val (_, refused) = emojiLoader(2, font).also { run(it.first, 17) }
    assertEquals("fetchFonts result is not OK. (2)", refused.failure!!.message)
    val (_, missing) = emojiLoader(0, File(font, "missing")).also { run(it.first, 17) }
    assertEquals("Unable to open file.", missing.failure!!.message)
    ShadowTrace.reset()
    run(androidx.emoji2.text.o(context, FontResult(0, Uri.fromFile(font))), 17)
    assertTrue(ShadowTrace.getPreviousSections().isEmpty())
  }

  @Test
  fun dispatchesPauseAndStopWhenCountersAreZero() {
    val owner = androidx.lifecycle.G_2(0, 0)
    run(owner, 18)
    assertEquals(listOf(androidx.lifecycle.m_2.ON_PAUSE, androidx.lifecycle.m_2.ON_STOP), owner.u.events)
    assertTrue(owner.s)
    val resumed = androidx.lifecycle.G_2(1, 0)
    run(resumed, 18)
    assertTrue(resumed.u.events.isEmpty())
  }

  private fun delegating(className: String?, spec: Boolean = true): ConstraintTrackingWorker {
    val id = UUID.randomUUID()
    val input = mapOf("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME" to className).filterValues { it != null }
    if (spec) WorkManagerCore.getInstance(context).database.workSpecDao().specs[id.toString()] = WorkSpec(id.toString(), setOf("network"))
    @Suppress("UNCHECKED_CAST")
    return ConstraintTrackingWorker(context, WorkerParameters(id, InputData(input as Map<String, String>), Runnable::run))
  }

  @Test
  fun startsDelegateWorkOnlyWhenItCan() {
    val worker = ListenableWorker::class.java.name
    val started = delegating(worker)
    run(started, 19)
    assertTrue(started.w.state is SuccessResult)
    val cancelled = delegating(worker).apply { w.cancel(true) }
    run(cancelled, 19)
    assertNull(cancelled.x)
    val unnamed = delegating(null)
    run(unnamed, 19)
    assertTrue(unnamed.w.state is FailureResult)
    assertEquals("No worker to delegate to.", ShadowLog.getLogsForTag("ConstraintTrackingWorker").single().msg)
    listOf(delegating("no.such.Worker"), delegating(worker, spec = false)).forEach {
      run(it, 19)
      assertTrue(it.w.state is FailureResult)
    }
    WorkManagerCore.getInstance(context).trackers.unmet.add("network")
    val waiting = delegating(worker)
    run(waiting, 19)
    assertTrue(waiting.w.state is RetryResult)
    WorkManagerCore.getInstance(context).trackers.unmet.clear()
    val throwing = delegating(ThrowingWorker::class.java.name)
    run(throwing, 19)
    assertTrue(throwing.w.state is FailureResult)
    val retrying = delegating(ThrowingWorker::class.java.name).apply { v = true }
    run(retrying, 19)
    assertTrue(retrying.w.state is RetryResult)
  }

  @Test
  fun forwardsReachTheirTargets() {
    assertThrows(IllegalStateException::class.java) { run(FirestoreSettings().apply { persistenceEnabled = true }, 0) }
    val host = TaskHost(Runnable::run)
    run(host, 4)
    assertEquals(listOf(10), host.completedIndices)
    var performed = false
    run(DeferredAction { performed = true }, 5)
    assertTrue(performed)
    val delayed = DelayedHandler().also { run(it, 6) }
    val pending = PendingHandler { performed = false }.also { run(it, 7) }
    val cancellable = GestureHandler().also { run(it, 8) }
    val timed = GestureHandler().also { run(it, 9) }
    val repeating = RepeatingHandler().also { run(it, 10) }
    assertEquals(listOf(4, 5, 5, 1), listOf(delayed.state, cancellable.state, timed.state, repeating.state))
    assertFalse(performed || pending.pending != null)
    val gestures = RNGestureHandlerModule().also { run(it, 11) }
    val stack = StackView(context).also { it.layout(0, 0, 1, 1); run(it, 13) }
    val activity = androidx.activity.q_2().also { run(it, 16) }
    NotifeeCoreSource.appContext = context
    val intent = Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    run(intent, 20)
    assertSame(intent, shadowOf(context).nextStartedActivity)
    val mounted = MountItemDispatcher().apply { pendingItems.add(Runnable { performed = true }) }.also { run(it, 21) }
    val surface = SurfaceMountingManager().also { run(it, 22) }
    var backPressed = false
    run(object : DefaultHardwareBackBtnHandler { override fun invokeDefaultOnBackPressed() { backPressed = true } }, 23)
    val choreographer = ReactChoreographer().also { run(it, 24) }
    val menu = DevMenuModule().also { run(it, 25) }
    val settings = DevSettingsModule().also { run(it, 26) }
    val managers = arrayListOf<Any>("manager").also { run(it, 27) }
    val picker = com.google.android.material.timepicker.e_2().also { run(it, 28) }
    val registration = ListenerRegistration().also { run(it, 29) }
    assertTrue(gestures.installed && stack.isLayoutRequested && activity.fullyDrawnReported && performed && mounted.pendingItems.isEmpty())
    assertTrue(surface.stopped && backPressed && choreographer.frameCallbackPosted && menu.menuShown && settings.reloadRequested)
    assertTrue(managers.isEmpty() && picker.updated && registration.removed)
  }
}
