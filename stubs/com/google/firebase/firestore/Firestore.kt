// Stand-in for the Firestore library's public types.
package com.google.firebase.firestore

import com.google.android.gms.tasks.TaskCompletionSource

class DocumentReference {
    var deleted = false

    /**
     * Unlike the real delete, which returns a Task, this gives an already completed source.
     */
    fun delete(): TaskCompletionSource<Void?> {
        deleted = true
        return TaskCompletionSource<Void?>().apply { setResult(null) }
    }
}

class DocumentSnapshot(val id: String)

class FirebaseFirestore {
    companion object {
        @JvmStatic fun j(firestore: FirebaseFirestore?, function: Transaction.Function<*>?, transaction: com.google.firebase.firestore.core.Transaction?): Any? =
            function!!.apply(Transaction(transaction))
    }
}

class FirebaseFirestoreException(message: String) : Exception(message)

class ListenerRegistration {
    var removed = false

    fun remove() {
        removed = true
    }
}

class LoadBundleTask {
    var reader: com.google.firebase.firestore.bundle.BundleReader? = null
}

class Transaction(val core: com.google.firebase.firestore.core.Transaction?) {
    interface Function<T> {
        @Throws(FirebaseFirestoreException::class)
        fun apply(transaction: Transaction): T
    }
}

class TransactionOptions
