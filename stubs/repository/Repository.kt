// Stand-in for the notification library's trigger repository and its database task.
package repository

import android.content.Context
import notifications.NotificationTrigger
import java.util.concurrent.ConcurrentHashMap

class NotifeeCoreHolder private constructor() {
    val triggers = ConcurrentHashMap<String, NotificationTrigger>()

    companion object {
        private val instance = NotifeeCoreHolder()

        @JvmStatic fun getInstance(context: Context) = instance
    }
}

/** Kind 1 inserts or replaces the trigger under its id. */
class DatabaseTask(private val repository: NotifeeCoreHolder, private val trigger: NotificationTrigger, kind: Int) : Runnable {
    override fun run() {
        repository.triggers[trigger.id] = trigger
    }
}
