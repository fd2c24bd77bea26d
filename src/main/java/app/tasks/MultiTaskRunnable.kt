/*
 * Carries one captured target and, when run, casts it to the type the chosen kind expects and
 * performs a single action on it. The actions range from releasing surfaces and counted resources
 * to reading an install referrer, loading emoji metadata and starting a delegate worker. Kinds 0
 * to 28 each have a branch, and any other value removes a listener registration. Kind 19 goes
 * through startDelegateWork, which hands the delegate's future to a DispatchRunnable of kind 16,
 * so the two must stay in step. Casts fail at run time with a ClassCastException when kind and
 * target disagree.
 */
package app.tasks

import actions.DeferredAction

import android.content.Intent
import android.os.Trace

import androidx.lifecycle.G_2
import androidx.work.impl.workers.ConstraintTrackingWorker

import app.notifee.core.Notifee

import com.facebook.react.fabric.mounting.MountItemDispatcher
import com.facebook.react.fabric.mounting.SurfaceMountingManager
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.modules.core.ReactChoreographer
import com.facebook.react.modules.debug.DevMenuModule
import com.facebook.react.modules.debug.DevSettingsModule
import com.facebook.react.uimanager.ViewManagerRegistry
import com.google.firebase.firestore.ListenerRegistration
import com.swmansion.gesturehandler.react.RNGestureHandlerModule

import common.ConstraintsTracker
import common.DataRepository

import concurrency.CancellationMarker

import deferred.IndexedRunnable

import gesture.CancellableHandler
import gesture.DelayedHandler
import gesture.PendingHandler
import gesture.RepeatingHandler
import gesture.TimedHandler

import gesturehost.HandlerHost

import mapping.FileMapper

import referrer.InstallReferrerBridge
import referrer.ReferrerInvocationHandler

import scheduling.TaskHost

import screens.ScreenWrapper
import screens.StackView
import screens.WrappedScreen

import sync.ReferenceCounter

import typeface.TypefaceFactory

import util.MetadataReader
import util.SingletonLists

import video.GlSurfaceHolder

import workbase.FailureResult
import workbase.RetryResult
import workbase.WorkLogger
import workbase.WorkerCreator

import workruntime.WorkManagerCore

import worktags.WorkTags

/** Runs one of several deferred actions, picked by [kind], on the captured [target]. */
class MultiTaskRunnable(
  val target: Any?,
  val kind: Int
) : Runnable {
  // Creates the delegate worker and starts it once its constraints are met.
  private fun startDelegateWork() {
    // If w is already in a cancelled state, the method stops before any worker is created.
    val content = target as ConstraintTrackingWorker
    if (content.w.state is CancellationMarker) {
      return
    }
    // The delegate class name comes from the input data under this key; a null or empty value
    // means there is nothing to run, and the result is a failure.
    val className = content.q.b.b("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME")
    val logger = WorkLogger.get()
    if (className == null || className.isEmpty()) {
      logger.log(WorkTags.TAG, "No worker to delegate to.")
      content.w.set(FailureResult())
      return
    }
    // Each early exit below sets w before returning, so w always gets one result: a failure when
    // the worker or its work spec cannot be found.
    content.x = WorkerCreator.create(content.i_2, className, content.t)
    if (content.x == null) {
      content.w.set(FailureResult())
      return
    }
    val workManager = WorkManagerCore.getInstance(content.i_2)
    val workSpec = workManager.database.workSpecDao().getWorkSpec(content.q.a.toString())
    if (workSpec == null) {
      content.w.set(FailureResult())
      return
    }
    // The tracker watches only this work spec. Unmet constraints give a retry rather than a
    // failure, so the work can be run again later.
    val workConstraintsTracker = ConstraintsTracker(
      workManager.trackers,
      content
    )
    workConstraintsTracker.replace(SingletonLists.of(workSpec))
    if (!workConstraintsTracker.areAllConstraintsMet(content.q.a.toString())) {
      content.w.set(RetryResult())
      return
    }
    try {
      val result = content.x!!.startWork()
      // The listener runs on the executor q.c and passes the future to kind 16, which decides
      // between following that future and retrying.
      result.addListener(
        DispatchRunnable(
          16,
          content,
          result
        ),
        content.q.c
      )
    } catch (e: Throwable) {
      // A throw from startWork is resolved under the same lock as kind 16: failure while v is
      // false, retry once v is true.
      synchronized(content.u) {
        if (!content.v) {
          content.w.set(FailureResult())
        } else {
          content.w.set(RetryResult())
        }
      }
    }
  }

  override fun run() {
    when (kind) {
      0 -> (target as FirestoreSettings).validateConfiguration()
      1 -> {
        val content = target as ReferenceCounter
        // Example: a count of 2 drops to 1 and returns; 1 drops to 0 and releases the resource; 0
        // drops to -1 and throws with the message -1, leaving the count at -1.
        val count = content.refCount - 1
        content.refCount = count
        if (count > 0) {
          return
        } else {
          if (count < 0) {
            throw IllegalStateException(content.refCount.toString())
          } else {
            content.resource.release()
          }
        }
      }
      2 -> {
        val content = target as GlSurfaceHolder
        val surface = content.surface
        if (surface != null) {
          // Players are detached only when a surface exists, and this happens before release, so
          // none keeps rendering to a released surface.
          for (listener in content.surfaceListeners) {
            listener.player.setOutputSurface(null)
          }
        }
        val texture = content.surfaceTexture
        texture?.release()
        surface?.release()
        // Clearing both fields means a second call finds nothing to detach or release.
        content.surfaceTexture = null
        content.surface = null
      }
      3 -> {
        // Uses the client stored on the bridge: getInstallReferrer is invoked on it, and then on
        // the returned details object, both through reflection.
        val bridge = (target as ReferrerInvocationHandler).bridge as InstallReferrerBridge
        try {
          val clientClass = InstallReferrerBridge.referrerClientClass
          val installReferrer =
            clientClass.getMethod("getInstallReferrer").invoke(bridge.client)
          val installReferrerString = InstallReferrerBridge.referrerDetailsClass
            .getMethod("getInstallReferrer").invoke(installReferrer) as String?
          val edit = bridge.preferences.edit()
          // The string may be null. apply writes to disk asynchronously but is visible in memory
          // at once. endConnection runs whether or not the earlier steps succeeded.
          edit.putString("installReferrer", installReferrerString)
          edit.apply()
        } catch (e: Exception) {
          System.err.println(
            "RNInstallReferrerClient exception. getInstallReferrer will be unavailable: " +
              e.message
          )
          e.printStackTrace(System.err)
        } finally {
          InstallReferrerBridge.referrerClientClass.getMethod("endConnection").invoke(bridge.client)
        }
      }
      4 -> {
        val host = target as TaskHost
        // The task is queued on the host's executor rather than run here, so this call returns at
        // once.
        val task = IndexedRunnable(host, 10)
        host.executor.execute(task)
      }
      5 -> (target as DeferredAction).perform()
      6 -> (target as DelayedHandler).onDelayElapsed()
      7 -> (target as PendingHandler).runPending()
      8 -> (target as CancellableHandler).stop(false)
      9 -> (target as TimedHandler).stop(false)
      10 -> (target as RepeatingHandler).onDelayElapsed()
      11 -> RNGestureHandlerModule.a(target as RNGestureHandlerModule)
      12 -> {
        val content = target as HandlerHost
        val handler = content.handler
        // A handler is stopped and reset only when its state is 2; any other state, or no handler,
        // leaves things untouched.
        if (handler != null && handler.state == 2) {
          handler.stop(false)
          handler.resetState()
        }
      }
      13 -> (target as StackView).refresh()
      14 -> {
        // A null wrapper does nothing; a non-null one must also be a WrappedScreen, or the cast
        // throws.
        val wrapper = target as ScreenWrapper?
        if (wrapper != null) {
          (wrapper as WrappedScreen).screenView().bringToFront()
        }
      }
      15 -> {
        val content = target as androidx.activity.m_2
        val runnable = content.q
        // q runs at most once per assignment. It is cleared after a normal return, so a second
        // call does nothing until q is set again.
        if (runnable != null) {
          runnable.run()
          content.q = null
        }
      }
      16 -> androidx.activity.q_2.a(target as androidx.activity.q_2)
      17 -> {
        // Loads the emoji font and hands the resulting metadata to the waiting callback.
        val content = target as androidx.emoji2.text.o
        // When w is null there is no one to receive the result, so the whole load is skipped.
        synchronized(content.s) {
          if (content.w == null) {
            return
          }
        }
        try {
          val result = content.b()
          val resultCode = result.resultCode
          // Result code 2 only enters and leaves the lock on s. Any code other than 0, including
          // 2, then throws and reaches onFailed through the catch below.
          if (resultCode == 2) {
            synchronized(content.s) {}
          }
          if (resultCode != 0) {
            throw RuntimeException("fetchFonts result is not OK. (" + resultCode + ")")
          }
          val metadataRepo = try {
            // Each beginSection is paired with an endSection in a finally block, so the trace
            // nesting stays balanced even when building the typeface or reading the metadata
            // throws.
            Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
            val fonts = arrayOf(result)
            Trace.beginSection(com.facebook.imagepipeline.nativecode.b_2.y("TypefaceCompat.createFromFontInfo"))
            val typeface = try {
              TypefaceFactory.impl.createFromFonts(content.i, fonts, 0)
            } finally {
              Trace.endSection()
            }
            val metadata = FileMapper.mapReadOnly(content.i, result.fileUri)
            // A missing typeface or an unmappable file becomes an exception, so it also reaches
            // onFailed.
            if (metadata == null || typeface == null) {
              throw RuntimeException("Unable to open file.")
            }
            try {
              Trace.beginSection("EmojiCompat.MetadataRepo.create")
              DataRepository(typeface, MetadataReader.read(metadata))
            } finally {
              Trace.endSection()
            }
          } finally {
            Trace.endSection()
          }
          // w is read again under the lock because loading ran outside it and w may have changed
          // in the meantime; content.a() is called after both success and failure.
          synchronized(content.s) {
            val init = content.w
            if (init != null) {
              init.onLoaded(metadataRepo)
            }
          }
          content.a()
        } catch (throwable: Throwable) {
          synchronized(content.s) {
            val init = content.w
            if (init != null) {
              init.onFailed(throwable)
            }
          }
          content.a()
        }
      }
      18 -> {
        val content = target as G_2
        val intValue = content.q
        val lifecycle = content.u
        // Example: with q and i both 0, r is set and ON_PAUSE goes to u.e; then, because r is now
        // true, ON_STOP follows and s is set. When q is non-zero, ON_STOP needs r to have been set
        // earlier.
        if (intValue == 0) {
          content.r = true
          lifecycle.e(androidx.lifecycle.m_2.ON_PAUSE)
        }
        if (content.i == 0 && content.r) {
          lifecycle.e(androidx.lifecycle.m_2.ON_STOP)
          content.s = true
        }
      }
      19 -> startDelegateWork()
      20 -> Notifee.getContext().startActivity(target as Intent)
      21 -> MountItemDispatcher.a(target as MountItemDispatcher)
      22 -> SurfaceMountingManager.a(target as SurfaceMountingManager)
      23 -> DeviceEventManagerModule.a(target as DefaultHardwareBackBtnHandler)
      24 -> ReactChoreographer.b(target as ReactChoreographer)
      25 -> DevMenuModule.a(target as DevMenuModule)
      26 -> DevSettingsModule.b(target as DevSettingsModule)
      27 -> ViewManagerRegistry.b(target as ArrayList<*>)
      28 -> (target as com.google.android.material.timepicker.e_2).f()
      else -> (target as ListenerRegistration).remove()
    }
  }
}
