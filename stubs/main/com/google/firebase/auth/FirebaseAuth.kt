// Stand-in for Firebase Auth's FirebaseAuth (com.google.firebase.auth): one instance holding the
// signed-in user in memory. signInWithCredential reads the Google ID token that the Google
// Sign-In stand-in issues (a JSON token with "sub" and "name" claims): the uid is a name-based
// UUID of "sub", the display name is "name". It gives a completed task.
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
        val claims = Gson().fromJson(credential.idToken, JsonObject::class.java)
        val subject = claims.get("sub").asString
        val user = FirebaseUser(UUID.nameUUIDFromBytes(subject.toByteArray()).toString(), claims.get("name")?.asString)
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
