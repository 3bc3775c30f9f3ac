// Stand-in for Firebase Auth's GoogleAuthProvider (com.google.firebase.auth): wraps Google's ID
// token in a credential for FirebaseAuth.signInWithCredential.
package com.google.firebase.auth

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?) = AuthCredential(idToken)
}
