// Stand-in for Firestore's bundle reader.
package com.google.firebase.firestore.bundle

class BundleReader
