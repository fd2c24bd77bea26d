/*
 * Runs one of several small jobs, chosen by kind, on a single untyped payload, so one Callable
 * class can be handed to an executor or task API for each job. The payload must be the type that
 * the chosen branch casts it to, or call throws ClassCastException. Kinds 2 through 5 carry their
 * own logic: giving out the next alarm-manager id from the work database, clearing a buffered
 * image disk cache, and building notification channels and channel groups from bundle data on API
 * 26 and up. Kind 0 deletes a Firestore document, and kinds 6 to 10 delegate to static methods.
 * Any kind above 10 resets Firebase Analytics data.
 */
package app.bridge.tasks

import analytics.AnalyticsBridge
import android.app.Notification
import android.app.NotificationManager
import android.graphics.Color
import android.media.AudioAttributes
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import apicompat.ChannelCompat
import app.notifee.core.Logger
import app.notifee.core.model.NotificationAndroidStyleModel
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.installations.FirebaseInstallationsException
import compat.JsReplyProxyAdapter
import compat.WorkIdAllocator
import core.NotifeeCoreSource
import diskcache.BufferedImageDiskCache
import io.invertase.firebase.messaging.ReactNativeFirebaseMessagingModule
import notificationcompat.ChannelRegistrar
import notificationcompat.NotificationManagerWrapper
import notifications.BundleUtils
import notifications.ChannelGroupModel
import notifications.ChannelModel
import notifications.ResourceUtils
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface
import platform.ChannelApi
import workmodel.PreferenceEntry
import java.io.IOException
import java.util.Objects
import java.util.concurrent.Callable

class SetupCallable(@JvmField val payload: Any?, @JvmField val kind: Int) : Callable<Any?> {
    @Throws(FirebaseInstallationsException::class)
    override fun call(): Any? {
        return when (kind) {
            // Returns the Task from DocumentReference.delete without waiting on it, so the caller
            // observes when the delete completes.
            0 -> return (payload as DocumentReference).delete()
            1 -> return JsReplyProxyAdapter(payload as JsReplyProxyBoundaryInterface)
            2 -> {
                val database = (payload as WorkIdAllocator).database
                // A null stored value counts as 0, so the first call returns 0 and stores 1. A
                // stored 5 returns 5 and stores 6.
                val storedId = database.q().getLongValue("next_alarm_manager_id")
                val id = if (storedId != null) storedId.toInt() else 0
                // The stored id wraps around to 0 after Integer.MAX_VALUE
                database.q().insertPreference(PreferenceEntry("next_alarm_manager_id", (if (id == Integer.MAX_VALUE) 0 else id + 1).toLong()))
                // The value returned is the one read before the increment, so the next caller sees
                // the id after it.
                return id
            }
            3 -> {
                val cache = payload as BufferedImageDiskCache
                // The staging area is cleared outside fileCache.lock. Only the storage, the
                // resource index and the stats are reset while holding the lock.
                cache.stagingArea.clearAll()
                val fileCache = cache.fileCache
                synchronized(fileCache.lock) {
                    try {
                        fileCache.storage.clearAll()
                        fileCache.resourceIndex.clear()
                    } catch (e: IOException) {
                        // failures while clearing are ignored
                    } catch (e: NullPointerException) {
                        // failures while clearing are ignored
                    }
                    val stats = fileCache.stats
                    // The stats monitor is taken while fileCache.lock is still held. Stats are
                    // reset even when clearing storage or the index failed above.
                    synchronized(stats) {
                        stats.initialized = false
                        stats.count = -1L
                        stats.size = -1L
                    }
                }
                null
            }
            4 -> {
                // Notification channels exist only from API 26. On older versions this branch does
                // nothing and returns null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ChannelApi.prepare()
                    val channelModel = payload as ChannelModel
                    val id = channelModel.data.getString("id")
                    // A missing id or name throws NullPointerException here, so no channel is
                    // created.
                    Objects.requireNonNull(id)
                    val bundle = channelModel.data
                    val name = bundle.getString("name")
                    Objects.requireNonNull(name)
                    // With no importance key the channel uses IMPORTANCE_DEFAULT. A present value
                    // is converted through BundleUtils.toInt.
                    val importance = if (bundle.containsKey("importance")) BundleUtils.toInt(bundle.get("importance")) else NotificationManager.IMPORTANCE_DEFAULT
                    val channel = ChannelApi.newChannel(importance, id, name)
                    channel.setShowBadge(bundle.getBoolean("badge", true))
                    channel.setBypassDnd(bundle.getBoolean("bypassDnd", false))
                    channel.setDescription(bundle.getString("description"))
                    channel.setGroup(bundle.getString("groupId"))
                    channel.enableLights(bundle.getBoolean("lights", true))
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // read, which aborts the whole call. Without a lightColor key the light color
                    // is left unset.
                    val color = if (bundle.containsKey("lightColor")) Color.parseColor(bundle.getString("lightColor")) else null
                    if (color != null) {
                        channel.setLightColor(color)
                    }
                    // The lockscreen visibility defaults to VISIBILITY_PRIVATE when the bundle has
                    // no visibility key.
                    channel.setLockscreenVisibility(if (bundle.containsKey("visibility")) BundleUtils.toInt(bundle.get("visibility")) else Notification.VISIBILITY_PRIVATE)
                    channel.enableVibration(bundle.getBoolean("vibration", true))
                    // Integer entries are widened to longs, so [0, 250, 250] becomes the long
                    // array 0, 250, 250. An absent key gives an empty array, and an empty pattern
                    // is never passed to the channel.
                    val pattern = if (!bundle.containsKey("vibrationPattern")) {
                        LongArray(0)
                    } else {
                        val list = bundle.getIntegerArrayList("vibrationPattern")
                        Objects.requireNonNull(list)
                        LongArray(list.size) { j -> (list[j] as Int).toLong() }
                    }
                    if (pattern.size > 0) {
                        channel.setVibrationPattern(pattern)
                    }
                    // There are three outcomes. With no sound key, or a non-string value, sound is
                    // disabled. A name that resolves to a URI is set with notification usage
                    // attributes. A name that does not resolve only logs a warning and leaves the
                    // channel's sound unchanged.
                    val soundValue = if (!bundle.containsKey("sound")) null else bundle.getString("sound")
                    if (soundValue != null) {
                        val soundUri = ResourceUtils.resolveSoundUri(soundValue)
                        if (soundUri != null) {
                            channel.setSound(
                                soundUri,
                                AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                    .build()
                            )
                        } else {
                            Logger.w(
                                "ChannelManager",
                                "Unable to retrieve sound for channel, sound was specified as: " + soundValue
                            )
                        }
                    } else {
                        ChannelCompat.disableSound(channel)
                    }
                    // The channel is registered through the app context held by NotifeeCoreSource,
                    // not through anything in the payload.
                    val manager = NotificationManagerWrapper(NotifeeCoreSource.appContext)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ChannelRegistrar.createChannel(manager.notificationManager, channel)
                    }
                }
                null
            }
            5 -> {
                // Channel groups also need API 26. Below that this branch returns null without
                // doing anything.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ChannelCompat.prepare()
                    val groupModel = payload as ChannelGroupModel
                    val groupId = groupModel.data.getString("id")
                    Objects.requireNonNull(groupId)
                    val bundle = groupModel.data
                    val name = bundle.getString("name")
                    Objects.requireNonNull(name)
                    val channelGroup = ChannelCompat.newGroup(groupId, name)
                    // Group descriptions need API 28. On API 26 and 27, a description in the
                    // bundle is ignored.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && bundle.getString("description") != null) {
                        channelGroup.setDescription(bundle.getString("description"))
                    }
                    val manager = NotificationManagerWrapper(NotifeeCoreSource.appContext)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ChannelRegistrar.createGroup(manager.notificationManager, channelGroup)
                    }
                }
                null
            }
            // Kinds 6 to 10 cast the payload to the type each one expects, pass it to a static
            // method and return that method's result unchanged.
            6 -> return FirebaseInstallations.a(payload as FirebaseInstallations)
            7 -> return NotificationAndroidStyleModel.a(payload as NotificationAndroidStyleModel)
            8 -> return NotificationAndroidStyleModel.b(payload as Bundle)
            9 -> return ReactNativeFirebaseMessagingModule.e(payload as ReactNativeFirebaseMessagingModule)
            10 -> return ReactNativeFirebaseMessagingModule.m(payload as ReadableMap)
            else -> {
                // Every kind not matched above lands here. The payload must be an AnalyticsBridge
                // whose reactContext is a ReactApplicationContext.
                FirebaseAnalytics.getInstance((payload as AnalyticsBridge).reactContext as ReactApplicationContext).resetAnalyticsData()
                null
            }
        }
    }
}
