// Stand-in for Google Sign-In's GoogleSignInAccount (com.google.android.gms.auth.api.signin): the
// signed-in account's ID token and display name.
package com.google.android.gms.auth.api.signin

class GoogleSignInAccount(val idToken: String?, val displayName: String?)
