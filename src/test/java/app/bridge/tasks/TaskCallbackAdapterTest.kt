/*
 * Checks TaskCallbackAdapter's callbacks: a Firestore transaction function, an animation-end
 * signal, a user change, and requeuing or removing a notification trigger according to its repeat
 * frequency.
 */
package app.bridge.tasks

import android.os.*
import android.view.*
import android.view.animation.*
import android.widget.*
import app.*
import app.notifee.core.database.*
import app.notifee.core.model.*
import app.tasks.*
import com.google.android.gms.tasks.*
import com.google.firebase.firestore.*
import com.google.firebase.firestore.Transaction
import com.google.firebase.firestore.auth.*
import com.google.firebase.firestore.core.*
import com.google.firebase.firestore.util.*
import core.*
import futures.*
import java.util.concurrent.*
import java.util.concurrent.atomic.*
import notifications.*
import org.junit.*
import repository.*
import store.*

class TaskCallbackAdapterTest : RobolectricTest() {
  @Test
  fun transactionSignalAndUserCallbacksReachTheirTargets() {
    val transaction = FirestoreTransactionContext("committed")
    val adapter = TaskCallbackAdapter(transaction, FirestoreSettings(), "app", FirebaseFirestore())
    val live = Transaction(null)
    // Applying stores the live transaction in the context and returns the context's result.
    assertTrue(adapter.apply(live) == "committed" && transaction.transaction === live)
    val view = View(context).apply { animation = AlphaAnimation(0f, 1f) }
    val operation = androidx.fragment.app.h()
    // The signal clears the view's animation and completes the operation.
    TaskCallbackAdapter(view, androidx.fragment.app.m_2(FrameLayout(context)), operation, androidx.fragment.app.w0_2()).onSignal()
    val client = FirestoreClient()
    val source = TaskCompletionSource<Any?>()
    // A user value becomes the client's current user and completes the source with it.
    TaskCallbackAdapter(client, AtomicBoolean(false), source, AsyncQueue()).onValue(User("u1"))
    assertTrue(view.animation == null && operation.completed && client.currentUser == User("u1") && source.value == User("u1"))
  }

  @Test
  fun repeatingTriggerIsRequeuedOtherwiseRemoved() {
    NotifeeCoreSource.appContext = context
    // Runs each submitted task on the calling thread, so work handed to it finishes before the
    // assertions.
    NotifeeCoreDatabase.m = Executor(Runnable::run)
    val data = Bundle().apply { putInt("repeatFrequency", 1) }
    val model = NotificationModel(Bundle())
    // A repeat frequency of 1 saves the trigger with its data, alarm flag and extras, saves the
    // model, and returns the empty result.
    assertSame(TaskResult.EMPTY, TaskCallbackAdapter(data, model, "t1", NotificationTrigger("t1", byteArrayOf(7), null, false)).apply(null))
    val triggers = NotifeeCoreHolder.getInstance(context).triggers
    val trigger = triggers.getValue("t1")
    assertTrue(trigger.notificationData!!.contentEquals(byteArrayOf(7)) && trigger.alarmManager && NotificationStore.saved.single().first === model)
    assertEquals(1, BundleUtils.fromBytes(trigger.extraData!!).getInt("repeatFrequency"))
    data.putInt("repeatFrequency", -1)
    // A frequency of -1 removes the trigger instead.
    TaskCallbackAdapter(data, null, "t1", null).apply(null)
    assertTrue(triggers.isEmpty())
  }
}
