// Stand-in for Firestore's signed-in user.
package com.google.firebase.firestore.auth

data class User(val uid: String?)
