/*
 * Runs TaskCallable for image lookup, notification display, work, analytics and Firestore jobs,
 * checking each result. Most jobs are chosen by a trailing kind; the work and analytics jobs use a
 * three-argument form without one.
 */
package app.bridge.tasks

import analytics.*
import android.app.*
import android.os.*
import androidx.concurrent.futures.*
import androidx.work.impl.*
import app.*
import cachekeys.*
import com.facebook.react.bridge.*
import com.google.firebase.analytics.*
import com.google.firebase.firestore.*
import com.google.firebase.firestore.Transaction
import com.google.firebase.firestore.core.*
import com.google.firebase.firestore.util.*
import core.*
import diskcache.*
import filecache.*
import futures.*
import images.*
import java.io.*
import java.util.concurrent.*
import java.util.concurrent.atomic.*
import notifications.*
import org.junit.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import references.*
import workbase.*
import workruntime.*

class TaskCallableTest : RobolectricTest() {
  @Test
  fun findsImageInStagingThenOnDisk() {
    val dir = tempDir().apply { File(this, "disk").writeText("bytes") }
    val staging = StagingArea()
    val cache = BufferedImageDiskCache(staging, DiskFileCache(DiskStorage(dir)))
    val call = { key: String, cancelled: Boolean -> TaskCallable(AtomicBoolean(cancelled), cache, SimpleCacheKey(key), 2).call() }
    // A set cancellation flag makes the lookup throw CancellationException, even for a key that is
    // on disk.
    assertThrows(CancellationException::class.java) { call("disk", true) }
    val staged = EncodedImageData(CloseableRefs.of(ByteArray(1))).also { staging.entries[SimpleCacheKey("staged")] = it }
    // A pending interrupt makes the next lookup throw; the following call succeeds, so the
    // interrupt status has been cleared by then.
    Thread.currentThread().interrupt()
    assertThrows(InterruptedException::class.java) { call("staged", false) }
    // A staged entry comes back open and sharing the staged bytes, a disk entry is read from its
    // file, and an unknown key gives null.
    assertTrue((call("staged", false) as EncodedImageData).run { !closed && bytes === staged.bytes } && String((call("disk", false) as EncodedImageData).bytes) == "bytes" && call("missing", false) == null)
  }

  @Test
  fun displaysScheduledNotificationOrCompletesWithDefault() {
    NotifeeCoreSource.appContext = context
    val notification = BundleUtils.serialize(Bundle().apply { putString("id", "n1"); putString("title", "Hello") })
    val extras = BundleUtils.serialize(Bundle().apply { putString("source", "trigger") })
    // Kind 3 with a trigger decodes the serialised notification, merges the extras, and posts it.
    val shown = TaskCallable(NotificationTrigger("n1", notification, extras, true), null, null, 3).call() as Notification
    val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
    assertTrue(shown.extras.getString("source") == "trigger" && posted.extras.getString("android.title") == "Hello")
    TaskCallable(null, WorkData(mapOf("notification" to notification.toTypedArray())), null, 3).call()
    val completer = j_2()
    // Work data without a notification completes the completer with success and returns the empty
    // result; two log lines are expected under that tag.
    assertSame(TaskResult.EMPTY, TaskCallable(null, WorkData(emptyMap()), completer, 3).call())
    assertTrue(completer.result is SuccessResult && ShadowLog.getLogsForTag("NotificationManager").size == 2)
  }

  @Test
  fun workAnalyticsAndFirestoreJobsReturnTheirResults() {
    val database = WorkDatabase()
    val spec = WorkSpec("id").also { database.workSpecDao().specs["id"] = it }
    database.v().tags["id"] = listOf("sync")
    val tags = ArrayList<Any?>()
    // The three-argument work form returns the stored spec and adds its tags to the list.
    assertTrue(TaskCallable(WorkProcessor(database), tags, "id").call() === spec && tags == listOf("sync"))
    val reactContext = ReactApplicationContext(context)
    val params = Bundle()
    // A Bundle argument logs an event, while a string argument sets a user property.
    TaskCallable(AnalyticsBridge(reactContext), "download", params).call()
    TaskCallable(AnalyticsBridge(reactContext), "plan", "free").call()
    val analytics = FirebaseAnalytics.getInstance(reactContext)
    assertTrue(analytics.events == listOf("download" to params) && analytics.userProperties["plan"] == "free")
    // Kind 0 returns the app name, the path and the snapshot's id as a map.
    assertEquals(mapOf("appName" to "app", "path" to "a/b", "id" to "b"), TaskCallable("app", "a/b", DocumentSnapshot("b"), 0).call())
    val core = com.google.firebase.firestore.core.Transaction()
    // Kind 4 applies the function to a Transaction wrapping the given core transaction.
    assertSame(core, TaskCallable(null, object : Transaction.Function<Any?> { override fun apply(transaction: Transaction) = transaction.core }, core, 4).call())
    assertEquals("ran", TaskCallable(FirestoreClient(), TransactionOptions(), Function<Any?, Any?> { "ran" }, 5).call())
  }
}
