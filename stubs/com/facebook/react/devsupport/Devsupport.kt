// Stand-in for React Native's dev support: the loading view, the dev support manager and the debugger overlay.
package com.facebook.react.devsupport

import com.facebook.react.devsupport.interfaces.DevSupportManager
import com.facebook.react.devsupport.interfaces.PackagerStatusCallback

class DefaultDevLoadingViewImplementation {
    var message: String? = null

    companion object {
        @JvmStatic fun b(view: DefaultDevLoadingViewImplementation, message: String) {
            view.message = message
        }
    }
}

class DevSupportManagerBase {
    var packagerStatusCallback: PackagerStatusCallback? = null
    var lastException: Exception? = null

    companion object {
        @JvmStatic fun i(manager: DevSupportManagerBase, callback: PackagerStatusCallback?) {
            manager.packagerStatusCallback = callback
        }

        @JvmStatic fun j(manager: DevSupportManagerBase, exception: Exception?) {
            manager.lastException = exception
        }
    }
}

class PausedInDebuggerOverlayDialogManager {
    var message: String? = null
    var listener: DevSupportManager.PausedInDebuggerOverlayCommandListener? = null

    companion object {
        @JvmStatic fun c(manager: PausedInDebuggerOverlayDialogManager, message: String, listener: DevSupportManager.PausedInDebuggerOverlayCommandListener) {
            manager.message = message
            manager.listener = listener
        }
    }
}
