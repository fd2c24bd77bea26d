// Stand-in for the notification library's notification store, which keeps what it saves.
package store

import app.notifee.core.model.NotificationModel
import parsing.BundleParser

object NotificationStore {
    val saved = ArrayList<Pair<NotificationModel, BundleParser>>()

    @JvmStatic fun save(model: NotificationModel, parser: BundleParser) {
        saved.add(model to parser)
    }
}
