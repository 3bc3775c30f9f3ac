// Stand-in for Firebase Auth's FirebaseUser (com.google.firebase.auth): the signed-in user's id
// and display name.
package com.google.firebase.auth

class FirebaseUser(val uid: String, val displayName: String?)
