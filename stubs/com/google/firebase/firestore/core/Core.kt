// Stand-in for Firestore's core: the client, its transactions, event listeners and activity scope.
package com.google.firebase.firestore.core

import android.app.Activity
import androidx.fragment.app.G_2
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.LoadBundleTask
import com.google.firebase.firestore.TransactionOptions
import com.google.firebase.firestore.auth.User
import com.google.firebase.firestore.bundle.BundleReader
import com.google.firebase.firestore.util.AsyncQueue
import com.google.firebase.firestore.util.Function
import java.util.concurrent.atomic.AtomicBoolean

class Transaction

/** Keeps the callbacks to run when each activity stops. */
object ActivityScope {
    val onStop = LinkedHashMap<Any?, MutableList<Runnable?>>()

    @JvmStatic fun a(activity: G_2?, callback: Runnable?) = b(activity, callback)

    /**
     * This stub only stores the callback, while Firestore's activity scope runs it when the
     * activity stops.
     */
    @JvmStatic fun b(activity: Any?, callback: Runnable?) {
        onStop.getOrPut(activity) { ArrayList() }.add(callback)
    }
}

class AsyncEventListener(private val listener: (Any?, FirebaseFirestoreException?) -> Unit) {
    @Volatile var muted = false

    companion object {
        @JvmStatic fun a(eventListener: AsyncEventListener, value: Any?, error: FirebaseFirestoreException?) {
            if (!eventListener.muted) eventListener.listener(value, error)
        }
    }
}

@Suppress("UNCHECKED_CAST")
class FirestoreClient {
    var currentUser: User? = null
    val mutations = ArrayList<Any?>()
    var documents: List<*>? = null

    companion object {
        @JvmStatic fun a(client: FirestoreClient, initialized: AtomicBoolean, source: TaskCompletionSource<*>, queue: AsyncQueue, user: User?) {
            client.currentUser = user
            if (initialized.compareAndSet(false, true)) (source as TaskCompletionSource<Any?>).setResult(user)
        }

        /**
         * Runs the function once on a fresh Transaction and ignores the options and the client,
         * whereas Firestore's runner commits the transaction and retries it when the commit fails
         * on contention.
         */
        @JvmStatic fun b(options: TransactionOptions?, function: Function<*, *>?, client: FirestoreClient?): Any? =
            (function as Function<Transaction, Any?>).apply(Transaction())

        @JvmStatic fun c(client: FirestoreClient, reader: BundleReader, task: LoadBundleTask) {
            task.reader = reader
        }

        @JvmStatic fun e(client: FirestoreClient, mutations: List<*>, source: TaskCompletionSource<*>) {
            client.mutations.addAll(mutations)
            (source as TaskCompletionSource<Any?>).setResult(null)
        }

        @JvmStatic fun i(client: FirestoreClient, queryName: String, source: TaskCompletionSource<*>) =
            (source as TaskCompletionSource<Any?>).setResult(queryName)

        @JvmStatic fun s(client: FirestoreClient, source: TaskCompletionSource<*>) = e(client, emptyList<Any>(), source)

        @JvmStatic fun u(client: FirestoreClient, user: User?) {
            client.currentUser = user
        }

        @JvmStatic fun q(documents: List<*>?, client: FirestoreClient) {
            client.documents = documents
        }
    }
}
