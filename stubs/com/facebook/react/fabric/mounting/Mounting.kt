// Stand-in for React Native's Fabric mounting: the mount item dispatcher and a surface's mounting manager.
package com.facebook.react.fabric.mounting

import android.view.View

class MountItemDispatcher(val pendingItems: MutableList<Runnable>) {

    companion object {
        @JvmStatic fun a(dispatcher: MountItemDispatcher) {
            val items = ArrayList(dispatcher.pendingItems)
            dispatcher.pendingItems.clear()
            items.forEach(Runnable::run)
        }
    }
}

class SurfaceMountingManager(val views: MutableList<View> = ArrayList()) {
    var stopped = false

    companion object {
        @JvmStatic fun a(manager: SurfaceMountingManager) {
            manager.stopped = true
        }

        @JvmStatic fun b(manager: SurfaceMountingManager, view: View) {
            manager.views.remove(view)
        }
    }
}
