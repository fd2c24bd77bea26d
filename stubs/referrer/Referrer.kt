// Stand-in for an install-referrer module's bridge, and for the app store's referrer client, which answers no referrer unless a test sets one.
package referrer

import android.content.Context
import android.content.SharedPreferences
import app.tasks.MultiTaskRunnable
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

class InstallReferrerBridge(val preferences: SharedPreferences, var client: Any? = null) {
    var installReferrerStateListener: Any? = null

    companion object {
        @JvmField val referrerClientClass: Class<*> = InstallReferrerClient::class.java
        @JvmField val stateListenerClass: Class<*> = InstallReferrerStateListener::class.java
        @JvmField val referrerDetailsClass: Class<*> = ReferrerDetails::class.java
    }
}

interface InstallReferrerStateListener {
    fun onInstallReferrerSetupFinished(responseCode: Int)
}

class ReferrerDetails(val installReferrer: String?)

class InstallReferrerClient private constructor() {
    var connected = false

    /** Connects and reports setup finished with response code 0 (OK). */
    fun startConnection(listener: InstallReferrerStateListener) {
        connected = true
        listener.onInstallReferrerSetupFinished(0)
    }

    fun getInstallReferrer(): ReferrerDetails {
        check(connected) { "Not connected" }
        return ReferrerDetails(storeReferrer)
    }

    fun endConnection() {
        connected = false
    }

    class Builder(context: Context) {
        fun build() = InstallReferrerClient()
    }

    companion object {
        @JvmField var storeReferrer: String? = null

        @JvmStatic fun newBuilder(context: Context) = Builder(context)
    }
}

/** Kind 0 is the state listener: a finished setup with code 0 reads the referrer. */
class ReferrerInvocationHandler(val bridge: Any?, private val kind: Int) : InvocationHandler {
    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? = when (method.name) {
        "onInstallReferrerSetupFinished" -> if (kind == 0 && args?.get(0) == 0) MultiTaskRunnable(this, 3).run() else null
        "equals" -> proxy === args?.get(0)
        "hashCode" -> System.identityHashCode(proxy)
        "toString" -> "ReferrerListener($kind)"
        else -> null
    }
}
