// Stand-in for the notification library's trigger bundle parser.
package parsing

import android.os.Bundle
import notifications.BundleUtils

class BundleParser(private val bundle: Bundle) {
    var repeatFrequency = -1

    fun parse() {
        repeatFrequency = BundleUtils.toInt(bundle.get("repeatFrequency"))
    }
}
