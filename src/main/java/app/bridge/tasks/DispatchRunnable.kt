/*
 * Runs one of many small posted tasks through a single Runnable: the constructor stores three
 * untyped slots and an integer kind, and run() switches on the kind, casts the slots to the types
 * that branch expects, and either forwards them to a static helper or does the work inline. The
 * inline branches cover player format-change analytics, event scheduling with a result callback,
 * cache write-back, emoji font loading, period-queue tracking, DRM and source event forwarding, a
 * one-shot condition signal, listener removal, player initialization and surface sync. Only kind 2
 * reads the callback.
 */
package app.bridge.tasks

import analytics.AnalyticsCollector
import analytics.FormatChangedEvent
import android.util.Pair
import android.view.SurfaceView
import app.tasks.FirestoreSettings
import callbacks.ScheduleCallback
import collect.ImmutableList
import collect.ListBuilder
import com.facebook.react.HeadlessJsTaskService
import com.facebook.react.ReactInstanceEventListener
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.devsupport.PausedInDebuggerOverlayDialogManager
import com.facebook.react.devsupport.interfaces.DevSupportManager
import com.facebook.react.jstasks.HeadlessJsTaskConfig
import com.facebook.react.jstasks.HeadlessJsTaskContext
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.LoadBundleTask
import com.google.firebase.firestore.bundle.BundleReader
import com.google.firebase.firestore.core.AsyncEventListener
import com.google.firebase.firestore.core.FirestoreClient
import com.google.firebase.firestore.util.AsyncQueue
import compat.SurfaceCompat
import diskcache.BufferedCache
import dispatch.SourceEventDispatcher
import drm.DrmEventDispatcher
import drm.DrmEventListener
import emoji.BackgroundLoader
import events.AudioEventDispatcher
import events.ForwardingListener
import events.VideoEventDispatcher
import fonts.FontConfigFactory
import images.EncodedImage
import io.invertase.firebase.firestore.ReactNativeFirebaseFirestoreTransactionModule
import keys.CacheKey
import loading.LoaderCallback
import logging.DebugLog
import media.Format
import persistence.EventStore
import playback.MediaSourceInfo
import player.DecoderReuseInfo
import player.PlayerListener
import player.QueueNotifier
import player.SourceList
import runnables.SimpleAction
import scheduling.EventScheduler
import source.LoadData
import source.PeriodId
import source.SourceEventListener
import surface.SyncGroupHolder
import surface.TransactionFactory
import tracking.Event
import tracking.EventContext
import tracking.PeriodQueue
import util.Assertions
import video.ExoPlayerView
import video.PictureInPictureListener
import video.UserLeaveHintListener
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Semaphore
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock

// One runnable for many posted tasks; the kind selects which task runs.
class DispatchRunnable(
    val target: Any?,
    val argument: Any?,
    val payload: Any?,
    val kind: Int,
    val callback: ScheduleCallback? = null
) : Runnable {

    /**
     * Takes the kind first and a String payload and leaves the callback null, so a kind 2 task
     * built this way reports its outcome only through the logger.
     */
    constructor(kind: Int, target: Any?, argument: Any?, payload: String?) : this(target, argument, payload, kind)

    /**
     * Always selects kind 2, and keeps the callback to tell it how the scheduling ended.
     */
    constructor(dispatcher: EventScheduler, request: EventContext, callback: ScheduleCallback, event: Event) : this(dispatcher, request, event, 2, callback)

    /**
     * Each branch maps target, argument and payload to its own parameter types and order, so the
     * constructor call and the branch must change together; pairing a kind with the wrong objects
     * fails at the cast with ClassCastException.
     */
    override fun run() {
        when (kind) {
            // Forwards the three slots unchanged, in target, argument, payload order, to the
            // transaction module's static helper.
            0 -> ReactNativeFirebaseFirestoreTransactionModule.d(
                target as FirestoreSettings,
                argument as FirestoreTransactionContext,
                payload as String
            )
            1 -> {
                val dispatcher = target as VideoEventDispatcher
                val player = (dispatcher.listener as PlayerListener).player
                // Stores the format on the player before the analytics event is sent, so the
                // player already holds it when listeners see the event; a null format is stored as
                // is.
                val format = argument as Format?
                player.videoFormat = format
                val analytics = player.analytics
                val eventTime = analytics.currentEventTime()
                // Event code 1017 and the trailing 0 set this apart from the audio path in kind
                // 17, which sends 1009 and 1 for the same event type.
                analytics.sendEvent(eventTime, 1017, FormatChangedEvent(eventTime, format, payload as DecoderReuseInfo?, 0))
            }
            2 -> {
                val request = argument as EventContext
                val backendName = request.backendName
                val event = payload as Event
                val dispatcher = target as EventScheduler
                val logger = EventScheduler.LOGGER
                // Any failure while encoding or persisting is logged and handed to the callback, not
                // rethrown; a persisted event is reported with no error.
                try {
                    // The backend is looked up by the name carried in the request, so one
                    // scheduler can route events to any of its registered backends.
                    val backend = dispatcher.backends.get(backendName)
                    // An unregistered backend name logs a warning, nothing is persisted, and the
                    // callback gets the error.
                    if (backend == null) {
                        val message = "Transport backend '" + backendName + "' is not registered"
                        logger.warning(message)
                        callback?.onSchedule(IllegalArgumentException(message))
                    } else {
                        // The decorated event, not the original, is what gets persisted, and the
                        // callback reports success only after the store's critical section has
                        // returned.
                        val encoded = backend.decorate(event)
                        (dispatcher.guard as EventStore).runCriticalSection(PersistEventAction(dispatcher, request, encoded, 1))
                        callback?.onSchedule(null)
                    }
                } catch (e: Exception) {
                    logger.warning("Error scheduling event " + e.message)
                    callback?.onSchedule(e)
                }
            }
            3 -> {
                val image = payload as EncodedImage?
                val owner = target as BufferedCache
                val stagingArea = owner.stagingArea
                val key = argument as CacheKey
                // The finally block runs whether or not writeEntry throws, so the staged entry is
                // removed and the image closed in both cases.
                try {
                    owner.writeEntry(key, image)
                } finally {
                    stagingArea.remove(key, image!!)
                    EncodedImage.close(image)
                }
            }
            4 -> {
                val loader = target as BackgroundLoader
                val loaderCallback = argument as LoaderCallback
                val executor = payload as ThreadPoolExecutor
                try {
                    // A null config from the factory becomes a RuntimeException here, which the
                    // catch below turns into a loader failure.
                    val config = FontConfigFactory.create(loader.context) ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val provider = config.b as androidx.emoji2.text.o
                    synchronized(provider.s) {
                        provider.u = executor
                    }
                    (config.b as androidx.emoji2.text.i).e(androidx.emoji2.text.k_2(loaderCallback, executor))
                } catch (e: Throwable) {
                    // Any Throwable, including the missing-provider case, is reported to the
                    // loader callback, and the executor passed in is shut down so it is not left
                    // running after a failed start.
                    loaderCallback.onFailed(e)
                    executor.shutdown()
                }
            }
            5 -> HeadlessJsTaskService.a(
                target as HeadlessJsTaskContext,
                argument as HeadlessJsTaskConfig,
                payload as HeadlessJsTaskService
            )
            6 -> ReactInstanceManager.f(
                target as ReactInstanceManager,
                argument as Array<ReactInstanceEventListener>,
                payload as ReactApplicationContext
            )
            // The payload goes before the argument in this call, unlike the slot order used by
            // most other kinds.
            7 -> PausedInDebuggerOverlayDialogManager.c(
                target as PausedInDebuggerOverlayDialogManager,
                payload as String,
                argument as DevSupportManager.PausedInDebuggerOverlayCommandListener
            )
            // The argument is passed without a cast, so any object is accepted for that parameter.
            8 -> AsyncEventListener.a(
                target as AsyncEventListener,
                argument,
                payload as FirebaseFirestoreException?
            )
            9 -> FirestoreClient.c(
                target as FirestoreClient,
                argument as BundleReader,
                payload as LoadBundleTask
            )
            10 -> FirestoreClient.e(
                target as FirestoreClient,
                argument as List<*>,
                payload as TaskCompletionSource<*>
            )
            // As in kind 7, payload precedes argument in the call.
            11 -> FirestoreClient.i(
                target as FirestoreClient,
                payload as String,
                argument as TaskCompletionSource<*>
            )
            12 -> AsyncQueue.b(
                target as Runnable,
                argument as Array<Throwable?>,
                payload as Semaphore
            )
            13 -> AsyncQueue.c(
                target as Callable<*>,
                argument as Executor,
                payload as TaskCompletionSource<*>
            )
            14 -> {
                // Rebuilds the tracked period queue from the new list of periods.
                val notifier = target as QueueNotifier
                val periods = (argument as ListBuilder).build()
                val collector = notifier.collector
                val currentPlayer = collector.player
                val tracker = collector.queueTracker
                tracker.queue = ImmutableList.copyOf(periods)
                // On an empty list the playing and reading periods keep their previous values;
                // otherwise the first period becomes the playing one and the payload the reading
                // one, e.g. periods [p0, p1] with payload p1 give playing p0 and reading p1.
                if (!periods.isEmpty()) {
                    tracker.playingPeriod = periods.get(0) as PeriodId?
                    tracker.readingPeriod = payload as PeriodId
                }
                // The current period is recomputed only when none is set, from the player, the new
                // queue, the playing period and the tracker's period field.
                if (tracker.currentPeriod == null) {
                    tracker.currentPeriod = PeriodQueue.findCurrent(
                        currentPlayer,
                        tracker.queue,
                        tracker.playingPeriod,
                        tracker.period
                    )
                }
                // Runs last so the update sees the queue and periods set above.
                tracker.update(currentPlayer.currentTimeline())
            }
            15 -> {
                val collector = ((target as ForwardingListener).owner as SourceList).eventListener as AnalyticsCollector
                // The pair carries the window index first and the period id second; a first
                // element that is not an Int fails the cast.
                val pair = argument as Pair<*, *>
                collector.onDrmSessionError(pair.first as Int, pair.second as PeriodId?, payload as Exception?)
            }
            16 -> {
                val predicate = argument as kotlin.jvm.internal.m_2
                val lock = target as ReentrantLock
                // The field is tested and set under the same lock, so two runs of this task cannot
                // both pass the check.
                lock.lock()
                try {
                    if (predicate.i) {
                        // Returning here still runs the finally block, so the lock is released;
                        // because the field is set before signalling, later runs return here and
                        // the condition is signalled at most once.
                        return
                    }
                    predicate.i = true
                    val condition = payload as Condition
                    // Condition.signal must be called while holding the lock the condition belongs
                    // to, which is why it sits between lock and unlock.
                    condition.signal()
                } finally {
                    lock.unlock()
                }
            }
            17 -> {
                val dispatcher = target as AudioEventDispatcher
                // Unlike kind 1, no format is stored on the player; only the analytics event is
                // sent.
                val player = (dispatcher.listener as PlayerListener).player
                val analytics = player.analytics
                val eventTime = analytics.currentEventTime()
                analytics.sendEvent(eventTime, 1009, FormatChangedEvent(eventTime, argument as Format?, payload as DecoderReuseInfo?, 1))
            }
            18 -> {
                val activity = target as androidx.activity.p_2
                activity.removeOnPictureInPictureModeChangedListener(argument as PictureInPictureListener)
                activity.removeOnUserLeaveHintListener(payload as UserLeaveHintListener)
            }
            19 -> {
                val player = target as ExoPlayerView
                // Initialization is skipped only when the player is already initialized and the
                // requested source is the same object as the current one; identity is compared, so
                // an equal but distinct source still reinitializes.
                val mediaSourceHelper = argument as MediaSourceInfo?
                if (!player.playerInitialized || mediaSourceHelper !== player.currentSource) {
                    try {
                        player.initializePlayer(mediaSourceHelper)
                    } catch (e: Exception) {
                        (payload as ExoPlayerView).initFailed = true
                        // On failure the failed flag is set on the payload view rather than the
                        // target, the error is logged and emitted through the view's event emitter
                        // with code 1001, and the exception is not rethrown.
                        DebugLog.error("ReactExoplayerView", "Failed to initialize Player! 1")
                        DebugLog.error("ReactExoplayerView", e.toString())
                        e.printStackTrace()
                        player.eventEmitter.onError.invoke(e.toString(), e, "1001")
                    }
                }
            }
            20 -> {
                val dispatcher = target as DrmEventDispatcher
                // Forwards the dispatcher's window index and period id with the error to the
                // listener passed as the argument, not to one held by the dispatcher.
                val windowIndex = dispatcher.windowIndex
                val error = payload as Exception?
                (argument as DrmEventListener).onDrmSessionError(windowIndex, dispatcher.periodId, error)
            }
            21 -> {
                // Adds the root surface to a new sync group, runs the callback, then applies a transaction on the next draw.
                val holder = target as SyncGroupHolder
                val sc = (argument as SurfaceView).rootSurfaceControl
                // With no root surface control nothing happens, and the payload runnable is not
                // run either.
                if (sc != null) {
                    val syncGroup = androidx.core.view.z0_2.h()
                    holder.syncGroup = syncGroup
                    // checkState fails if the surface control could not be added to the new group.
                    Assertions.checkState(syncGroup.add(sc, SimpleAction(4)))
                    (payload as Runnable).run()
                    // The payload has run after the surface joined the group and before the
                    // transaction is queued for the next draw.
                    SurfaceCompat.applyTransactionOnDraw(sc, TransactionFactory.create())
                }
            }
            else -> {
                // Any kind outside 0 to 21, including negative values, lands here and reports a
                // source format change with the dispatcher's window index and period id.
                val dispatcher = target as SourceEventDispatcher
                val windowIndex = dispatcher.windowIndex
                val loadData = payload as LoadData?
                (argument as SourceEventListener).onFormatChanged(windowIndex, dispatcher.periodId, loadData)
            }
        }
    }
}
