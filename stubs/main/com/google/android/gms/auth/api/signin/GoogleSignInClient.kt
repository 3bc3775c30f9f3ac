// Stand-in for Google Sign-In's GoogleSignInClient (com.google.android.gms.auth.api.signin): its
// signInIntent asks for an account; the answer comes back in the result intent, read by
// GoogleSignIn.getSignedInAccountFromIntent.
package com.google.android.gms.auth.api.signin

import android.content.Intent

class GoogleSignInClient {

    val signInIntent: Intent
        get() = Intent(GoogleSignIn.ACTION_SIGN_IN)
}
