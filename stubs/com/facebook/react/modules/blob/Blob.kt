// Stand-in for React Native's blob module and its collector.
package com.facebook.react.modules.blob

import com.facebook.react.bridge.ReactContext

class BlobModule {
    var collectorContext: ReactContext? = null
}

object BlobCollector {
    @JvmStatic fun a(context: ReactContext, module: BlobModule) {
        module.collectorContext = context
    }
}
