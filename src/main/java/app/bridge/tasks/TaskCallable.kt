/*
 * Dispatches on kind over up to three untyped arguments, and each branch of call casts the
 * arguments to the types it needs. The secondary constructors fix the kind and reorder their
 * parameters into the argument slots; for example, an analytics event's name lands in firstArg and
 * its bridge in secondArg. The branches cover a work-database lookup that also fills a
 * caller-supplied list and a cached image lookup that honours cancellation and interruption. They
 * also display a scheduled notification from stored bytes, delegate to Firestore transaction
 * helpers, and log Firebase Analytics events or user properties.
 */
package app.bridge.tasks

import analytics.AnalyticsBridge
import android.os.Bundle
import android.util.Log
import app.notifee.core.Logger
import app.notifee.core.model.NotificationModel
import cachekeys.SimpleCacheKey
import com.facebook.react.bridge.ReactApplicationContext
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.Transaction
import com.google.firebase.firestore.TransactionOptions
import com.google.firebase.firestore.core.FirestoreClient
import com.google.firebase.firestore.util.Function
import core.WorkData
import core.WorkResults
import diskcache.BufferedImageDiskCache
import images.EncodedImageData
import io.invertase.firebase.firestore.ReactNativeFirebaseFirestoreDocumentModule
import logging.DebugLog
import logging.LogPrinter
import notifications.BundleUtils
import notifications.NotificationTrigger
import platform.NotificationDisplay
import processing.WorkProcessor
import references.CloseableRefs
import futures.TaskResult
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

class TaskCallable(
    @JvmField val firstArg: Any?,
    @JvmField val secondArg: Any?,
    @JvmField val thirdArg: Any?,
    @JvmField val kind: Int
) : Callable<Any?> {

    /**
     * For kind 1 the id goes first, then the processor, then the list that call appends to.
     */
    constructor(processor: WorkProcessor?, tags: ArrayList<*>?, id: String?) : this(id, processor, tags, 1)

    /**
     * For kind 6 the event name goes to firstArg, the bridge to secondArg and the params to
     * thirdArg.
     */
    constructor(bridge: AnalyticsBridge?, eventName: String?, params: Bundle?) : this(eventName, bridge, params, 6)

    /**
     * For kind 7 the bridge moves to thirdArg, so call reads the property name and value from the
     * first two slots.
     */
    constructor(bridge: AnalyticsBridge?, propertyName: String?, value: String?) : this(propertyName, value, bridge, 7)

    @Throws(FirebaseFirestoreException::class, InterruptedException::class)
    override fun call(): Any? {
        return when (kind) {
            0 -> return ReactNativeFirebaseFirestoreDocumentModule.f(firstArg as String?, secondArg as String?, thirdArg as DocumentSnapshot?)
            1 -> {
                val workDatabase = (secondArg as WorkProcessor).workDatabase
                val dao = workDatabase.v()
                val id = firstArg as String?
                val found = dao.listById(id)
                (thirdArg as ArrayList<Any?>).addAll(found)
                return workDatabase.u().getById(id)
            }
            2 -> {
                val cancelled = firstArg as AtomicBoolean
                val cache = secondArg as BufferedImageDiskCache
                val key = thirdArg as SimpleCacheKey
                // Cancellation is checked only once, before any lookup, so a flag set after this
                // point does not stop the read.
                if (cancelled.get()) {
                    throw CancellationException()
                }
                // The staging area is checked first, the disk cache only on a miss
                var image: EncodedImageData? = cache.stagingArea.get(key)
                val keyString = key.keyString
                if (image != null) {
                    DebugLog.verbose(BufferedImageDiskCache::class.java, keyString, "Found image for %s in staging area")
                } else {
                    DebugLog.verbose(BufferedImageDiskCache::class.java, keyString, "Did not find image for %s in staging area")
                    try {
                        // A null read from disk counts as a miss and returns null immediately.
                        val buffer = cache.readFromDisk(key) ?: return null
                        val ref = CloseableRefs.of(buffer)
                        // The local ref is closed in finally whether or not the EncodedImageData
                        // constructor succeeds.
                        image = try {
                            EncodedImageData(ref)
                        } finally {
                            CloseableRefs.closeSafely(ref)
                        }
                    } catch (e: Exception) {
                        return null
                    }
                }
                // Thread.interrupted also clears the interrupt flag. When the flag was set, the
                // found image is closed so its reference count drops before InterruptedException
                // is thrown.
                if (Thread.interrupted()) {
                    if (DebugLog.delegate.isLoggable(Log.VERBOSE)) {
                        LogPrinter.println(
                            Log.VERBOSE,
                            BufferedImageDiskCache::class.java.simpleName,
                            "Host thread was interrupted, decreasing reference count"
                        )
                    }
                    image?.close()
                    throw InterruptedException()
                }
                image
            }
            3 -> {
                val notificationTrigger = firstArg as NotificationTrigger?
                var notificationBytes: ByteArray? = notificationTrigger?.notificationData
                // Bytes from the trigger take priority. The work-data entry is read only when the
                // trigger or its notification data is null.
                if (notificationBytes == null) {
                    // Work data stores byte arrays boxed
                    val stored = (secondArg as WorkData).values.get("notification")
                    // An Array of boxed Bytes of size 3 is copied element by element into a
                    // ByteArray of size 3. Any other stored type leaves notificationBytes null.
                    if (stored is Array<*> && stored.isArrayOf<Byte>()) {
                        val bytes = ByteArray(stored.size)
                        var i = 0
                        while (i < stored.size) {
                            bytes[i] = stored[i] as Byte
                            i++
                        }
                        notificationBytes = bytes
                    }
                    if (notificationBytes == null) {
                        Logger.w("NotificationManager", "Attempted to handle doScheduledWork but no notification data was found.")
                        // With no bytes from either source, the default work result is handed to
                        // thirdArg and EMPTY is returned without displaying anything.
                        val result = WorkResults.defaultResult()
                        (thirdArg as androidx.concurrent.futures.j_2).a(result)
                        return TaskResult.EMPTY
                    }
                    Logger.w("NotificationManager", "The trigger notification was created using an older version, please consider recreating the notification.")
                }
                // The bytes are decoded back into a Bundle for the model. extraData is optional,
                // and when it is absent null is passed as the extras.
                val notificationModel = NotificationModel(BundleUtils.fromBytes(notificationBytes))
                val extraBytes = notificationTrigger?.extraData
                var bundle: Bundle? = null
                if (extraBytes != null)
                    bundle = BundleUtils.fromBytes(extraBytes)
                return NotificationDisplay.display(notificationModel, bundle)
            }
            // Passes the three arguments through to the static Firestore helper and returns its
            // result.
            4 -> return FirebaseFirestore.j(firstArg as FirebaseFirestore?, secondArg as Transaction.Function<*>?, thirdArg as com.google.firebase.firestore.core.Transaction?)
            5 -> {
                // The helper takes the client as its last argument, after the options and the
                // function.
                val client = firstArg as FirestoreClient?
                return FirestoreClient.b(secondArg as TransactionOptions?, thirdArg as Function<*, *>?, client)
            }
            6 -> {
                // firstArg must be a non-null String, while the params Bundle may be null.
                FirebaseAnalytics.getInstance((secondArg as AnalyticsBridge).reactContext as ReactApplicationContext).logEvent(firstArg as String, thirdArg as Bundle?)
                null
            }
            else -> {
                // Reached for kind 7 and for any other kind not matched above. A null value clears
                // the user property in Firebase Analytics.
                FirebaseAnalytics.getInstance((thirdArg as AnalyticsBridge).reactContext as ReactApplicationContext).setUserProperty(firstArg as String, secondArg as String?)
                null
            }
        }
    }
}
