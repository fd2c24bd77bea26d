/*
 * Adapts four unrelated callback interfaces onto one class whose four untyped constructor slots
 * each method casts differently: a Firestore transaction function, a fragment animation end
 * signal, a Firestore user listener, and a future step that keeps or removes a notification
 * trigger. An instance therefore works only for the interface whose slot types it was built with;
 * calling another method casts the slots to the wrong types and fails. The transaction and user
 * methods forward the slots to static helpers, while the other two do their work inline.
 */
package app.bridge.tasks

import signal.Callback
import futures.ResultCallback
import futures.ResultFuture
import futures.TaskExecutor
import futures.TaskResult
import notifications.BundleUtils
import notifications.NotificationTrigger
import parsing.BundleParser
import store.NotificationStore
import repository.DatabaseTask
import repository.NotifeeCoreHolder
import core.NotifeeCoreSource
import app.tasks.FirestoreSettings

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.fragment.app.w0_2

import app.notifee.core.database.NotifeeCoreDatabase
import app.notifee.core.model.NotificationModel

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.Transaction
import com.google.firebase.firestore.auth.User
import com.google.firebase.firestore.core.FirestoreClient
import com.google.firebase.firestore.util.AsyncQueue
import com.google.firebase.firestore.util.Listener

import io.invertase.firebase.firestore.ReactNativeFirebaseFirestoreTransactionModule

import java.util.concurrent.atomic.AtomicBoolean

class TaskCallbackAdapter(val value: Any?, val state: Any?, val key: Any?, val extra: Any?) : Transaction.Function<Any?>, Callback, ResultCallback<Void, Void>, Listener<User> {

    @Throws(FirebaseFirestoreException::class)
    override fun apply(transaction: Transaction): Any? {
        // Passes the slots in constructor order plus the live transaction; a
        // FirebaseFirestoreException from the helper propagates to the caller, as the Throws
        // annotation declares.
        return ReactNativeFirebaseFirestoreTransactionModule.c(
            value as FirestoreTransactionContext,
            state as FirestoreSettings,
            key as String,
            extra as FirebaseFirestore,
            transaction
        )
    }

    override fun onSignal() {
        val fm = state as androidx.fragment.app.m_2
        val operation: androidx.fragment.app.i = key as androidx.fragment.app.h
        val operationType = extra as w0_2
        val view = value as View
        // The view's animation is cleared first, then its pending view transition is ended, and
        // only then is the operation completed.
        view.clearAnimation()
        fm.a.endViewTransition(view)
        operation.a()
        if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
            operationType.toString()
        }
    }

    override fun onValue(value: User?) {
        val asyncQueue = extra as AsyncQueue
        val client = this.value as FirestoreClient
        val initialized = state as AtomicBoolean
        val completion = key as TaskCompletionSource<*>
        // The user delivered to the listener is passed last, after the client, the shared
        // AtomicBoolean, the completion source and the queue.
        FirestoreClient.a(client, initialized, completion, asyncQueue, value)
    }

    override fun apply(input: Void?): ResultFuture<Void> {
        val data = this.value as Bundle
        val hasRepeatFrequency = data.containsKey("repeatFrequency")
        val id = this.key as String
        // A trigger is kept only when repeatFrequency is present and not -1: the bundle is parsed,
        // the model saved, and a trigger built from the serialized bundle is queued. Example:
        // repeatFrequency 1 takes this branch; a missing key or -1 takes the else branch.
        if (hasRepeatFrequency && BundleUtils.toInt(data.get("repeatFrequency")) != -1) {
            val bundleParser = BundleParser(data)
            bundleParser.parse()
            NotificationStore.save(this.state as NotificationModel, bundleParser)
            val repository = NotifeeCoreHolder.getInstance(NotifeeCoreSource.appContext)
            val trigger = NotificationTrigger(id, (this.extra as NotificationTrigger).notificationData, BundleUtils.serialize(data), true)
            (NotifeeCoreDatabase.m as TaskExecutor).execute(DatabaseTask(repository, trigger, 1))
        } else {
            // Otherwise a task keyed by the id is queued on the same executor with the same
            // repository.
            val repository = NotifeeCoreHolder.getInstance(NotifeeCoreSource.appContext)
            (NotifeeCoreDatabase.m as TaskExecutor).execute(com.swmansion.reanimated.c_2(3, repository, id))
        }
        // Returns an empty result at once; the queued database work is not awaited, so completion
        // of this future says nothing about whether that work has finished.
        return TaskResult.EMPTY
    }
}
