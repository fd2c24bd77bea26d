// Stand-in for the notification library's models, triggers and bundle and resource helpers.
package notifications

import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.provider.Settings

object BundleUtils {
    @JvmStatic fun toInt(value: Any?) = (value as Number).toInt()

    @JvmStatic fun serialize(bundle: Bundle): ByteArray {
        val parcel = Parcel.obtain()
        try {
            parcel.writeBundle(bundle)
            return parcel.marshall()
        } finally {
            parcel.recycle()
        }
    }

    @JvmStatic fun fromBytes(bytes: ByteArray): Bundle {
        val parcel = Parcel.obtain()
        try {
            parcel.unmarshall(bytes, 0, bytes.size)
            parcel.setDataPosition(0)
            return parcel.readBundle(BundleUtils::class.java.classLoader)!!
        } finally {
            parcel.recycle()
        }
    }
}

class ChannelModel(val data: Bundle)

class ChannelGroupModel(val data: Bundle)

class NotificationTrigger(val id: String, val notificationData: ByteArray?, val extraData: ByteArray?, val alarmManager: Boolean)

object ResourceUtils {
    /** "default" is the system notification sound; a string with a scheme is a URI; anything else is not found. */
    @JvmStatic fun resolveSoundUri(sound: String?): Uri? = when {
        sound == "default" -> Settings.System.DEFAULT_NOTIFICATION_URI
        sound != null && sound.contains("://") -> Uri.parse(sound)
        else -> null
    }
}
