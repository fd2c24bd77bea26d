// Stand-in for the notification library's notification and style models.
package app.notifee.core.model

import android.os.Bundle

class NotificationModel(val bundle: Bundle)

class NotificationAndroidStyleModel(val bundle: Bundle) {
    companion object {
        /** The style's type. */
        @JvmStatic fun a(model: NotificationAndroidStyleModel): Any? = model.bundle.getInt("type")

        @JvmStatic fun b(bundle: Bundle) = NotificationAndroidStyleModel(bundle)
    }
}
