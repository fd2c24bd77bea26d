// Stand-in for React Native's dev menu and dev settings modules.
package com.facebook.react.modules.debug

class DevMenuModule {
    var menuShown = false

    companion object {
        @JvmStatic fun a(module: DevMenuModule) {
            module.menuShown = true
        }
    }
}

class DevSettingsModule {
    var reloadRequested = false

    companion object {
        @JvmStatic fun b(module: DevSettingsModule) {
            module.reloadRequested = true
        }
    }
}
