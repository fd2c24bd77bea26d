// Stand-in for React Native's package interface, instance manager and headless task service.
package com.facebook.react

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.jstasks.HeadlessJsTaskConfig
import com.facebook.react.jstasks.HeadlessJsTaskContext
import com.facebook.react.uimanager.ViewManager

interface ReactPackage {
    fun createNativeModules(context: ReactApplicationContext): List<NativeModule>

    fun createViewManagers(context: ReactApplicationContext): List<ViewManager<*, *>>
}

interface ReactInstanceEventListener {
    fun onReactContextInitialized(context: ReactApplicationContext)
}

class ReactInstanceManager {
    var currentReactContext: ReactApplicationContext? = null

    companion object {
        @JvmStatic fun f(manager: ReactInstanceManager, listeners: Array<ReactInstanceEventListener>, context: ReactApplicationContext) {
            manager.currentReactContext = context
            listeners.forEach { it.onReactContextInitialized(context) }
        }
    }
}

/**
 * A plain class here, unlike React Native's HeadlessJsTaskService, which extends Android's
 * Service.
 */
class HeadlessJsTaskService {
    val activeTasks = HashSet<Int>()

    companion object {
        @JvmStatic fun a(context: HeadlessJsTaskContext, config: HeadlessJsTaskConfig, service: HeadlessJsTaskService) {
            service.activeTasks.add(context.startTask(config))
        }
    }
}
