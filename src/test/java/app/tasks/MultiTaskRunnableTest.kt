/*
 * Robolectric tests that run MultiTaskRunnable(target, kind) on the test thread and check the
 * target's fields for what each kind did. Kind 1 counts down and releases a shared resource, kind
 * 2 tears down a surface holder, kind 17 loads emoji metadata or reports why it could not, and
 * kind 19 starts a constraint-tracking worker. The delegating helper at the end, also used by
 * DispatchRunnableTest.kt, stores work specs in the WorkManagerCore singleton, whose trackers
 * decide between success and retry.
 */
package app.tasks

import actions.*
import android.content.*
import android.graphics.*
import android.net.*
import android.view.*
import android.widget.*
import androidx.emoji2.text.*
import androidx.lifecycle.*
import androidx.work.impl.*
import androidx.work.impl.workers.*
import app.*
import com.facebook.react.fabric.mounting.*
import com.facebook.react.modules.core.*
import com.facebook.react.modules.debug.*
import com.google.firebase.firestore.*
import com.swmansion.gesturehandler.react.*
import core.*
import gesture.*
import gesturehost.*
import java.io.*
import java.util.*
import java.util.concurrent.*
import loading.*
import org.junit.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import player.*
import referrer.*
import scheduling.*
import screens.*
import screens.StackView
import sync.*
import video.*
import workbase.*
import workruntime.*

class MultiTaskRunnableTest : RobolectricTest() {
  private fun run(target: Any?, kind: Int) = MultiTaskRunnable(target, kind).run()

  @Test
  fun releasesResourceAtZeroAndSurfaceOnce() {
    // The counter starts at 2: the first kind-1 run keeps the resource, the second reaches zero
    // and releases it, and a third goes to -1 and throws with "-1" as its message.
    val counter = ReferenceCounter(2, SharedResource())
    run(counter, 1)
    assertFalse(counter.resource.released)
    run(counter, 1)
    assertTrue(counter.resource.released)
    assertEquals("-1", assertThrows(IllegalStateException::class.java) { run(counter, 1) }.message)
    val player = PlayerCore()
    val surface = Surface(SurfaceTexture(0)).also { player.setOutputSurface(it) }
    val holder = GlSurfaceHolder(SurfaceTexture(0), surface).apply { surfaceListeners.add(PlayerComponentListener(player)) }
    // Kind 2 is expected to detach the surface from the player, release it, and clear both the
    // holder's surface and its texture.
    run(holder, 2)
    assertTrue(player.surface == null && !surface.isValid && holder.surface == null && holder.surfaceTexture == null)
  }

  @Test
  fun savesInstallReferrerAndEndsConnection() {
    val preferences = context.getSharedPreferences("referrer", 0)
    val client = InstallReferrerClient.newBuilder(context).build().apply { connected = true }
    val bridge = InstallReferrerBridge(preferences, client)
    InstallReferrerClient.storeReferrer = "utm_medium=app"
    // Kind 3 is expected to copy the static storeReferrer into the installReferrer preference and
    // then disconnect the client.
    run(ReferrerInvocationHandler(bridge, 0), 3)
    assertTrue(preferences.getString("installReferrer", null) == "utm_medium=app" && !client.connected)
  }

  @Test
  fun handlersScreensAndPendingRunnables() {
    val began = GestureHandler(2).also { run(HandlerHost(it), 12) }
    val screen = View(context)
    val parent = FrameLayout(context).apply { addView(screen); addView(View(context)) }
    // With children [screen, other], kind 14 is expected to move the screen to the end, index 1.
    run(WrappedScreen(screen), 14)
    assertTrue(began.state == 0 && parent.getChildAt(1) === screen)
    var runs = 0
    val holder = androidx.activity.m_2 { runs++ }
    // Two runs are expected to invoke the runnable only once and to leave q null.
    repeat(2) { run(holder, 15) }
    assertTrue(runs == 1 && holder.q == null)
  }

  private fun emojiLoad(code: Int, file: File) = LoaderCallback().also {
    // Runs kind 17 directly rather than through the loader's executor, so the callback holds the
    // result as soon as this returns.
    run(androidx.emoji2.text.o(context, FontResult(code, Uri.fromFile(file)), it), 17)
  }

  @Test
  fun loadsEmojiMetadataOrReportsWhyNot() {
    val font = File.createTempFile("emoji", ".ttf").apply { writeBytes(byteArrayOf(0, 0, 0, 7)) }
    assertEquals(7, emojiLoad(0, font).repository!!.metadata.size)
    assertTrue(ShadowTrace.getPreviousSections().size == 3 && ShadowTrace.getCurrentSections().isEmpty())
    // Result code 2 is expected to fail with the code in the message; a path nested under a
    // regular file cannot be opened.
    assertEquals("fetchFonts result is not OK. (2)", emojiLoad(2, font).failure!!.message)
    assertEquals("Unable to open file.", emojiLoad(0, File(font, "missing")).failure!!.message)
  }

  @Test
  fun dispatchesPauseAndStopWhenCountersAreZero() {
    val idle = androidx.lifecycle.G_2(0, 0).also { run(it, 18) }
    assertTrue(idle.u.events == listOf(m_2.ON_PAUSE, m_2.ON_STOP) && idle.s)
  }

  @Test
  fun startsDelegateWorkOnlyWhenItCan() {
    val worker = ListenableWorker::class.java.name
    assertTrue(delegating(worker).w.state is SuccessResult)
    // The failures cover a missing class name, an unknown class, and a spec never stored because
    // the constraint is null; single() also requires exactly one log line under that tag so far.
    val failures = listOf(delegating(null), delegating("no.such.Worker"), delegating(worker, null))
    assertTrue(failures.all { it.w.state is FailureResult })
    assertEquals("No worker to delegate to.", ShadowLog.getLogsForTag("ConstraintTrackingWorker").single().msg)
    WorkManagerCore.getInstance(context).trackers.unmet.add("network")
    assertTrue(delegating(worker).w.state is RetryResult)
  }

  @Test
  fun forwardsReachTheirTargets() {
    assertThrows(IllegalStateException::class.java) { run(FirestoreSettings().apply { persistenceEnabled = true }, 0) }
    val host = TaskHost(Runnable::run).also { run(it, 4) }
    var performed = false
    // performed is shared: after kinds 5 and 7 it is expected to be false, and the mount item that
    // kind 21 runs later sets it true.
    run(DeferredAction { performed = true }, 5)
    val delayed = DelayedHandler().also { run(it, 6) }
    val pending = PendingHandler { performed = false }.also { run(it, 7) }
    val cancellable = GestureHandler().also { run(it, 8) }
    val timed = GestureHandler().also { run(it, 9) }
    val repeating = RepeatingHandler().also { run(it, 10) }
    // The expected states by kind: 6 gives 4, 8 and 9 give 5, and 10 gives 1.
    assertEquals(listOf(4, 5, 5, 1), listOf(delayed.state, cancellable.state, timed.state, repeating.state))
    assertTrue(host.completedIndices == listOf(10) && !performed && pending.pending == null)
    val gestures = RNGestureHandlerModule().also { run(it, 11) }
    val stack = StackView(context).also { it.layout(0, 0, 1, 1); run(it, 13) }
    val activity = androidx.activity.q_2().also { run(it, 16) }
    // Kind 20 starts the intent through Notifee.getContext, which reads this field, so it has to
    // be set first.
    NotifeeCoreSource.appContext = context
    val intent = Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).also { run(it, 20) }
    assertSame(intent, shadowOf(context).nextStartedActivity)
    val mounted = MountItemDispatcher(mutableListOf(Runnable { performed = true })).also { run(it, 21) }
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

/**
 * Builds a ConstraintTrackingWorker and runs kind 19 on it. The class name goes into the input
 * only when it is non-null, a WorkSpec with the one constraint is stored in the WorkManagerCore
 * singleton only when constraint is non-null, and the executor, direct by default, becomes the
 * worker's Executor.
 */
fun RobolectricTest.delegating(className: String?, constraint: String? = "network", executor: (Runnable) -> Unit = Runnable::run): ConstraintTrackingWorker {
  val id = UUID.randomUUID()
  val input = listOfNotNull(className?.let { "androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME" to it }).toMap()
  if (constraint != null) WorkManagerCore.getInstance(context).database.workSpecDao().specs[id.toString()] = WorkSpec(id.toString(), setOf(constraint))
  return ConstraintTrackingWorker(context, WorkerParameters(id, InputData(input), Executor(executor))).also { MultiTaskRunnable(it, 19).run() }
}
