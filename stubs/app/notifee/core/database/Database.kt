// Stand-in for the notification library's database executor.
package app.notifee.core.database

import java.util.concurrent.Executors

object NotifeeCoreDatabase {
    @JvmField var m: Any? = Executors.newSingleThreadExecutor { Thread(it).apply { isDaemon = true } }
}
