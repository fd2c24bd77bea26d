// Stand-in for the installations service: an installation id made once per instance.
package com.google.firebase.installations

import java.util.UUID

class FirebaseInstallationsException(message: String) : Exception(message)

class FirebaseInstallations {
    var id: String? = null

    companion object {
        @JvmStatic fun a(installations: FirebaseInstallations): Any? =
            synchronized(installations) { installations.id ?: UUID.randomUUID().toString().also { installations.id = it } }
    }
}
