// Stand-in for Firebase Auth's AuthCredential (com.google.firebase.auth): the Google tokens a
// sign-in is made with.
package com.google.firebase.auth

class AuthCredential(val idToken: String?, val accessToken: String?)
