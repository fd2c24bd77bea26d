/*
 * Carries one captured target and one argument. When run, it casts both to the types the chosen
 * kind expects and applies a single action to them, so a prepared Runnable can be handed to an
 * executor, a listener or a handler. Kinds 0 to 28 each have their own branch, and every other
 * value, negatives included, falls to the final branch. A mismatch between kind and types shows up
 * only at run time as a ClassCastException. Kind 16 receives the future that MultiTaskRunnable's
 * delegate-work path attaches it to, so the two classes must agree on that pairing.
 */
package app.tasks

import analytics.DecoderEventInvocation

import android.app.Activity
import android.app.job.JobParameters
import android.content.Context
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.os.Process
import android.view.Surface
import android.view.View

import androidx.activity.C_2
import androidx.activity.p_2
import androidx.fragment.app.G_2
import androidx.work.impl.workers.ConstraintTrackingWorker

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactContext
import com.facebook.react.devsupport.DefaultDevLoadingViewImplementation
import com.facebook.react.devsupport.DevSupportManagerBase
import com.facebook.react.devsupport.interfaces.PackagerStatusCallback
import com.facebook.react.fabric.FabricUIManager
import com.facebook.react.fabric.mounting.SurfaceMountingManager
import com.facebook.react.internal.ChoreographerProvider
import com.facebook.react.modules.blob.BlobCollector
import com.facebook.react.modules.blob.BlobModule
import com.facebook.react.modules.core.ReactChoreographer
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.firestore.auth.User
import com.google.firebase.firestore.core.ActivityScope
import com.google.firebase.firestore.core.FirestoreClient
import com.pnutdownloader.FFmpegModule
import com.reactnativecommunity.webview.RNCWebView
import com.swmansion.reanimated.ReanimatedModule

import common.VideoEventDispatcher
import common.WorkGenerationId

import concurrency.CancellationMarker
import concurrency.SettableResult

import constraints.ConstraintWatcher

import events.TrackedEvent

import fonts.TypefaceCallback

import futures.ListenableResult

import java.lang.reflect.Proxy

import media.FrameSize

import player.ListenerInvocation
import player.PlayerComponentListener

import referrer.InstallReferrerBridge
import referrer.ReferrerInvocationHandler

import trackers.StateTracker

import video.GlSurfaceHolder

import workbase.RetryResult

import workruntime.WorkProcessor
import workruntime.WorkerRunner

import workutil.ForegroundInfoTask

/** Runs one of several deferred actions, picked by [kind], on the captured [target] and [arg]. */
class DispatchRunnable(
  val kind: Int,
  val target: Any?,
  val arg: Any?
) : Runnable {
  override fun run() {
    when (kind) {
      0 -> {
        // Kinds 0 and 1 each set one field on the settings and then revalidate, so
        // validateConfiguration always sees the new value.
        val settings = target as FirestoreSettings
        settings.persistenceEnabled = arg as Boolean?
        settings.validateConfiguration()
      }
      1 -> {
        val settings = target as FirestoreSettings
        settings.host = arg as ReactContext?
        settings.validateConfiguration()
      }
      2 -> {
        val settings = target as FirestoreSettings
        val event = arg as TrackedEvent
        // The map is used as the lock, so the check and the add happen as one step against other
        // code that locks the same map. The event is queued when its name is not a key or when
        // assertInteraction returns false, and it is skipped only when both tests pass.
        synchronized(settings.firestoreOnDeviceInference) {
          if (!settings.firestoreOnDeviceInference.containsKey(event.eventName) ||
            !settings.assertInteraction(event)
          ) {
            settings.eventInteractions.add(event)
          }
        }
      }
      3 -> (target as TypefaceCallback).onTypefaceLoaded(arg as Typeface?)
      4 -> {
        val dispatcher = target as VideoEventDispatcher
        // The listener must be a PlayerComponentListener, otherwise the cast throws before
        // anything changes.
        val player = (dispatcher.listener as PlayerComponentListener).player
        val videoSize = arg as FrameSize?
        player.videoSize = videoSize
        val event = ListenerInvocation(videoSize, 6)
        player.listeners.sendEvent(25, event)
      }
      5 -> {
        val dispatcher = target as VideoEventDispatcher
        val analytics = (dispatcher.listener as PlayerComponentListener).player.analytics
        // One reading event time is created and used both for the send and inside the invocation,
        // so both carry the same time.
        val eventTime = analytics.createReadingEventTime()
        analytics.sendEvent(eventTime, 1019, DecoderEventInvocation(eventTime, arg as String?, 1))
      }
      6 -> {
        val holder = target as GlSurfaceHolder
        // The old texture and surface are kept so they can be released after the swap.
        val oldTexture = holder.surfaceTexture
        val oldSurface = holder.surface
        val texture = arg as SurfaceTexture
        val surface = Surface(texture)
        holder.surfaceTexture = texture
        holder.surface = surface
        // Every listener switches to the new surface before the old pair is released, so no player
        // is left writing to a released surface.
        for (listener in holder.surfaceListeners) {
          listener.player.setOutputSurface(surface)
        }
        oldTexture?.release()
        oldSurface?.release()
      }
      7 -> {
        val args = arrayOf<Any?>(arg as Context?)
        val bridge = target as InstallReferrerBridge
        try {
          // The referrer client is reached only through reflection. newBuilder is static, so
          // invoke gets null as its receiver, and build yields the client that is stored on the
          // bridge.
          val clientClass = InstallReferrerBridge.referrerClientClass
          val builder = clientClass.getMethod("newBuilder", Context::class.java)
            .invoke(null, *args)
          bridge.client =
            builder!!.javaClass.getMethod("build").invoke(builder)

          val clazz = InstallReferrerBridge.stateListenerClass
          // A dynamic proxy implements the listener interface and routes its calls to a
          // ReferrerInvocationHandler for this bridge; the same proxy is both stored and passed to
          // startConnection.
          val proxy = Proxy.newProxyInstance(
            clazz.classLoader,
            arrayOf(clazz),
            ReferrerInvocationHandler(bridge, 0)
          )
          bridge.installReferrerStateListener = proxy
          clientClass.getMethod("startConnection", clazz)
            .invoke(bridge.client, proxy)
        } catch (e: Exception) {
          System.err.println(
            "RNInstallReferrerClient exception. getInstallReferrer will be unavailable: " +
              e.message
          )
          e.printStackTrace(System.err)
        }
      }
      8 -> (target as WorkProcessor).onExecuted(arg as WorkGenerationId, false)
      9 -> {
        val completer = (target as WorkerRunner).mCompleter
        val future = arg as SettableResult
        // Only cancellation is forwarded: when the completer's state is a CancellationMarker the
        // future is cancelled, otherwise the future is left untouched.
        if (completer.state is CancellationMarker) {
          future.cancel(true)
        }
      }
      10 -> (target as JobInfoSchedulerService).jobFinished(arg as JobParameters?, false)
      11 -> FFmpegModule.resolvePromise(arg as Promise, target as String)
      12 -> {
        val watchers = target as List<ConstraintWatcher>
        val tracker = arg as StateTracker
        val iterator = watchers.iterator()
        // The tracker state is read again for each watcher, so a change during the loop reaches
        // only the later watchers.
        while (iterator.hasNext()) {
          val watcher = iterator.next()
          val state = tracker.currentState
          watcher.currentValue = state
          watcher.notifyCallback(watcher.callback, state)
        }
      }
      13 -> {
        val task = target as ForegroundInfoTask
        val future = arg as SettableResult
        if (task.mCompleter.state is CancellationMarker) {
          future.cancel(true)
        } else {
          // The future is made to follow the worker's foreground-info result rather than getting a
          // value here.
          future.setFuture(task.worker.requestForegroundInfo())
        }
      }
      14 -> {
        val runnable = arg as Runnable
        // A failure to lower the thread priority is ignored, and the runnable still runs on the
        // current thread.
        runCatching {
          Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
        }
        runnable.run()
      }
      15 -> p_2.`_access$addObserverForBackInvoker`(target as G_2, arg as C_2)
      16 -> {
        val worker = target as ConstraintTrackingWorker
        val result = arg as ListenableResult
        // Under the lock on u, w follows the delegate's future while v is false; once v is true, w
        // is set to a retry result instead.
        synchronized(worker.u) {
          if (!worker.v) {
            worker.w.setFuture(result)
          } else {
            worker.w.set(RetryResult())
          }
        }
      }
      17 -> DefaultDevLoadingViewImplementation.b(target as DefaultDevLoadingViewImplementation, arg as String)
      18 -> DevSupportManagerBase.i(target as DevSupportManagerBase, arg as PackagerStatusCallback?)
      19 -> DevSupportManagerBase.j(target as DevSupportManagerBase, arg as Exception?)
      20 -> SurfaceMountingManager.b(target as SurfaceMountingManager, arg as View)
      21 -> BlobCollector.a(target as ReactContext, arg as BlobModule)
      22 -> ReactChoreographer.c(target as ReactChoreographer, arg as ChoreographerProvider)
      23 -> ActivityScope.a(target as G_2?, arg as Runnable?)
      24 -> ActivityScope.b(target as Activity?, arg as Runnable?)
      25 -> FirestoreClient.s(target as FirestoreClient, arg as TaskCompletionSource<*>)
      26 -> FirestoreClient.u(target as FirestoreClient, arg as User?)
      27 -> FirestoreClient.q(arg as List<*>?, target as FirestoreClient)
      28 -> RNCWebView.RNCWebViewBridge.a(target as RNCWebView.RNCWebViewBridge, arg as String?)
      else -> ReanimatedModule.b(target as ReanimatedModule, arg as FabricUIManager)
    }
  }
}
