// Stand-in for the notification compat library: channel registration through the platform manager.
package notificationcompat

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context

object ChannelRegistrar {
    /**
     * No API-level check here; the compat library skips this below API 26.
     */
    @JvmStatic fun createChannel(manager: NotificationManager, channel: NotificationChannel) = manager.createNotificationChannel(channel)

    @JvmStatic fun createGroup(manager: NotificationManager, group: NotificationChannelGroup) = manager.createNotificationChannelGroup(group)
}

class NotificationManagerWrapper(context: Context) {
    val notificationManager: NotificationManager = context.getSystemService(NotificationManager::class.java)
}
