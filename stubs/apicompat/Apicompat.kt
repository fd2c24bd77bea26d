// Stand-in for the notification library's channel compat helpers.
package apicompat

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.os.Build

object ChannelCompat {
    @JvmStatic fun prepare() = check(Build.VERSION.SDK_INT >= 26) { "Notification channels need API 26" }

    @JvmStatic fun newChannel(importance: Int, id: String?, name: String?) = NotificationChannel(id, name, importance)

    @JvmStatic fun newGroup(id: String?, name: String?) = NotificationChannelGroup(id, name)

    @JvmStatic fun disableSound(channel: NotificationChannel) = channel.setSound(null, null)
}
