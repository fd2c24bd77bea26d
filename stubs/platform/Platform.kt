// Stand-in for the notification library's platform helpers: channel creation and notification display.
package platform

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import app.notifee.core.model.NotificationModel
import core.NotifeeCoreSource

typealias ChannelApi = apicompat.ChannelCompat

object NotificationDisplay {
    /** Posts the notification that the model describes, with the extras, and returns it. */
    @JvmStatic fun display(model: NotificationModel, extras: Bundle?): Notification {
        val context = NotifeeCoreSource.appContext
        val data = model.bundle
        val notification = Notification.Builder(context, data.getString("channelId"))
            .setContentTitle(data.getString("title"))
            .setContentText(data.getString("body"))
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .addExtras(extras ?: Bundle())
            .build()
        context.getSystemService(NotificationManager::class.java).notify(data.getString("id").hashCode(), notification)
        return notification
    }
}
