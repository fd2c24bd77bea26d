package app.bridge.tasks

import com.google.firebase.firestore.Transaction

/**
 * One Firestore transaction run from JavaScript: its id, the live transaction, the result that
 * JavaScript gave back, and whether JavaScript aborted it.
 */
class FirestoreTransactionContext(var result: Any? = null, var aborted: Boolean = false) {
    var transactionId: String? = null
    var transaction: Transaction? = null
}
