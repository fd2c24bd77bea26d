// Stand-in for an animation library's module, and the task that removes a notification trigger by id.
package com.swmansion.reanimated

import com.facebook.react.fabric.FabricUIManager
import repository.NotifeeCoreHolder

class ReanimatedModule {
    var uiManager: FabricUIManager? = null

    companion object {
        @JvmStatic fun b(module: ReanimatedModule, uiManager: FabricUIManager) {
            module.uiManager = uiManager
        }
    }
}

/** Kind 3 removes the trigger with the id from the repository. */
class c_2(kind: Int, private val repository: NotifeeCoreHolder, private val id: String) : Runnable {
    override fun run() {
        repository.triggers.remove(id)
    }
}
