/*
 * Runs SetupCallable for each kind and checks its result or side effect. The kinds cover
 * notification channels and groups, alarm-id allocation, and clearing the image cache. The rest
 * are single calls into Firebase, notification and bridge objects.
 */
package app.bridge.tasks

import analytics.*
import android.app.*
import android.graphics.*
import android.os.*
import android.provider.*
import androidx.work.impl.*
import app.*
import app.notifee.core.model.*
import cachekeys.*
import com.facebook.react.bridge.*
import com.google.android.gms.tasks.*
import com.google.firebase.analytics.*
import com.google.firebase.firestore.*
import com.google.firebase.installations.*
import compat.*
import core.*
import diskcache.*
import filecache.*
import images.*
import io.invertase.firebase.messaging.*
import java.io.*
import notifications.*
import org.chromium.support_lib_boundary.*
import org.junit.*
import references.*
import workmodel.*

class SetupCallableTest : RobolectricTest() {
  private fun call(payload: Any?, kind: Int) = SetupCallable(payload, kind).call()

  private fun bundle(vararg strings: kotlin.Pair<String, String>) = Bundle().apply { strings.forEach { putString(it.first, it.second) } }

  @Test
  fun registersNotificationChannelsAndGroups() {
    // Set first, so the channel kinds run against the same application whose notification manager
    // is read below.
    NotifeeCoreSource.appContext = context
    val manager = context.getSystemService(NotificationManager::class.java)
    call(ChannelModel(bundle("id" to "plain", "name" to "Plain")), 4)
    call(ChannelModel(bundle("id" to "alerts", "name" to "Alerts", "lightColor" to "#ff0000", "sound" to "default").apply {
      putInt("importance", 4)
      putIntegerArrayList("vibrationPattern", arrayListOf(100, 200))
    }), 4)
    call(ChannelGroupModel(bundle("id" to "group", "name" to "Group", "description" to "All")), 5)
    val (plain, alerts) = manager.getNotificationChannel("plain") to manager.getNotificationChannel("alerts")
    // A channel with only an id and a name gets importance 3 and lockscreen visibility 0, with
    // badges, lights and vibration enabled.
    assertTrue(plain.importance == 3 && plain.lockscreenVisibility == 0 && plain.canShowBadge() && plain.shouldShowLights() && plain.shouldVibrate())
    assertTrue(!plain.canBypassDnd() && plain.sound == null && alerts.importance == 4 && alerts.lightColor == Color.RED)
    // The hex colour becomes red, the int pattern becomes longs, and the sound value default maps
    // to the default notification URI.
    assertTrue(alerts.vibrationPattern.contentEquals(longArrayOf(100, 200)) && alerts.sound == Settings.System.DEFAULT_NOTIFICATION_URI)
    assertTrue(manager.getNotificationChannelGroup("group").description == "All")
  }

  @Test
  fun allocatesNextAlarmManagerIdAndClearsImageCache() {
    val database = WorkDatabase()
    val first = call(WorkIdAllocator(database), 2)
    val next = database.q().getLongValue("next_alarm_manager_id")
    database.q().insertPreference(PreferenceEntry("next_alarm_manager_id", Int.MAX_VALUE.toLong()))
    // Kind 2 returns the stored next id and writes the one after it: 0, then 1 on a fresh
    // database, but a stored Int.MAX_VALUE is returned and the next id wraps to 0.
    assertEquals(listOf(0, 1L, Int.MAX_VALUE, 0L), listOf(first, next, call(WorkIdAllocator(database), 2), database.q().getLongValue("next_alarm_manager_id")))
    val dir = tempDir().apply { File(this, "k").writeText("img") }
    val fileCache = DiskFileCache(DiskStorage(dir)).apply { resourceIndex.add("k") }
    val staging = StagingArea().apply { entries[SimpleCacheKey("k")] = EncodedImageData(CloseableRefs.of(ByteArray(1))) }
    // Kind 3 empties staging, deletes the disk files and the index, and resets the stats to
    // uninitialised with a count and size of -1.
    call(BufferedImageDiskCache(staging, fileCache), 3)
    assertTrue(staging.entries.isEmpty() && dir.list()!!.isEmpty() && fileCache.resourceIndex.isEmpty())
    assertTrue(!fileCache.stats.initialized && fileCache.stats.count == -1L && fileCache.stats.size == -1L)
  }

  @Test
  fun libraryJobsReturnTheirResults() {
    val document = DocumentReference()
    val boundary = object : JsReplyProxyBoundaryInterface {}
    val installations = FirebaseInstallations()
    // Kind 0 deletes the document and returns a completed source; kind 1 wraps the boundary in an
    // adapter.
    assertTrue((call(document, 0) as TaskCompletionSource<*>).complete && document.deleted && (call(boundary, 1) as JsReplyProxyAdapter).boundary === boundary)
    val style = Bundle().apply { putInt("type", 1) }
    // Kind 6 gives equal results on repeat calls, kind 7 reads the style type, and kind 8 wraps
    // the bundle in a style model.
    assertTrue(call(installations, 6) == call(installations, 6) && call(NotificationAndroidStyleModel(style), 7) == 1 && (call(style, 8) as NotificationAndroidStyleModel).bundle === style)
    val reactContext = ReactApplicationContext(context)
    val messaging = ReactNativeFirebaseMessagingModule(reactContext, style)
    // Kind 9 hands out the module's stored bundle once, then null; kind 10 copies a map into a
    // Bundle.
    assertTrue(call(messaging, 9) === style && call(messaging, 9) == null && (call(ReadableMap(mapOf("body" to "hi")), 10) as Bundle).getString("body") == "hi")
    val analytics = FirebaseAnalytics.getInstance(reactContext).apply { setUserProperty("plan", "free") }
    // Kind 11 clears the user property set just before.
    call(AnalyticsBridge(reactContext), 11)
    assertTrue(analytics.userProperties.isEmpty())
  }
}
