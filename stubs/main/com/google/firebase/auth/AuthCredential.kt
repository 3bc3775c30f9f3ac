// Stand-in for Firebase Auth's AuthCredential (com.google.firebase.auth): the Google token a
// sign-in is made with.
package com.google.firebase.auth

class AuthCredential(val idToken: String?)
