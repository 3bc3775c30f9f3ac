// Stand-in for Firebase Auth's FirebaseAuth (com.google.firebase.auth): one instance holding the
// signed-in user in memory. signInWithCredential reads the Google ID token that the Google
// Sign-In stand-in issues (a JSON token with "sub" and "name" claims): the uid is a name-based
// UUID of "sub", the display name is "name". It gives a completed task; a credential without a
// readable ID token fails it.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.util.UUID

class FirebaseAuth private constructor() {

    var currentUser: FirebaseUser? = null
        private set

    fun signInWithCredential(credential: AuthCredential): Task<FirebaseUser> {
        val idToken = credential.idToken
            ?: return Tasks.forException(IllegalArgumentException("credential has no ID token"))
        val claims = try {
            Gson().fromJson(idToken, JsonObject::class.java)
        } catch (e: Exception) {
            return Tasks.forException(IllegalArgumentException("unreadable ID token", e))
        }
        val subject = claims.get("sub")?.asString
            ?: return Tasks.forException(IllegalArgumentException("ID token has no subject"))
        val name = claims.get("name")?.takeUnless { it.isJsonNull }?.asString
        val user = FirebaseUser(UUID.nameUUIDFromBytes(subject.toByteArray()).toString(), name)
        currentUser = user
        return Tasks.forResult(user)
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}
