package app.tasks

import com.facebook.react.bridge.ReactContext
import events.TrackedEvent

/** Firestore settings as the app sets them, and the on-device interactions recorded with them. */
class FirestoreSettings {
  var persistenceEnabled: Boolean? = null
  var host: ReactContext? = null

  /** Event names seen so far, each mapped to whether its interaction was asserted. */
  val firestoreOnDeviceInference = HashMap<String, Boolean>()
  val eventInteractions = ArrayList<TrackedEvent>()

  fun assertInteraction(event: TrackedEvent): Boolean = firestoreOnDeviceInference[event.eventName] == true

  /** Persistence stores its data through the host context, so it cannot be enabled without one. */
  fun validateConfiguration() {
    check(persistenceEnabled != true || host != null) { "Persistence is enabled but no host context is set" }
  }
}
