// Stand-in for a React Native Firebase library's Firestore modules.
package io.invertase.firebase.firestore

import app.bridge.tasks.FirestoreTransactionContext
import app.tasks.FirestoreSettings
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.Transaction

class ReactNativeFirebaseFirestoreModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context)

class ReactNativeFirebaseFirestoreCollectionModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context)

class ReactNativeFirebaseFirestoreDocumentModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    companion object {
        @JvmStatic fun f(appName: String?, path: String?, snapshot: DocumentSnapshot?): Any? =
            mapOf("appName" to appName, "path" to path, "id" to snapshot?.id)
    }
}

class ReactNativeFirebaseFirestoreTransactionModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    companion object {
        /** The transaction body: keeps the live transaction on the context and gives JavaScript's result. */
        @JvmStatic fun c(context: FirestoreTransactionContext, settings: FirestoreSettings, appName: String, firestore: FirebaseFirestore, transaction: Transaction): Any? {
            // Unlike the real module, no event goes to JavaScript and nothing waits for its
            // answer.
            context.transaction = transaction
            if (context.aborted) throw FirebaseFirestoreException("Transaction ${context.transactionId} of $appName was aborted")
            return context.result
        }

        /** Begins the transaction with the given id. */
        @JvmStatic fun d(settings: FirestoreSettings, context: FirestoreTransactionContext, transactionId: String) {
            // Unlike the real module's begin, this only stores the id and runs no transaction.
            context.transactionId = transactionId
        }
    }
}
