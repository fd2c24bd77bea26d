// Stand-in for a web-view library's view and its JavaScript bridge.
package com.reactnativecommunity.webview

class RNCWebView {
    class RNCWebViewBridge {
        val postedMessages = ArrayList<String?>()

        companion object {
            @JvmStatic fun a(bridge: RNCWebViewBridge, message: String?) {
                bridge.postedMessages.add(message)
            }
        }
    }
}
