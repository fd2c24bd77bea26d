// Stand-in for the analytics service: one instance per application that keeps what it is told.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics {
    val events = ArrayList<Pair<String, Bundle?>>()
    val userProperties = HashMap<String, String?>()

    /**
     * Unlike the real service, events are only kept in this list, never sent.
     */
    fun logEvent(name: String, params: Bundle?) {
        events.add(name to params)
    }

    fun setUserProperty(name: String, value: String?) {
        userProperties[name] = value
    }

    fun resetAnalyticsData() {
        events.clear()
        userProperties.clear()
    }

    companion object {
        private val instances = HashMap<Context, FirebaseAnalytics>()

        @JvmStatic fun getInstance(context: Context) =
            synchronized(instances) { instances.getOrPut(context.applicationContext) { FirebaseAnalytics() } }
    }
}
