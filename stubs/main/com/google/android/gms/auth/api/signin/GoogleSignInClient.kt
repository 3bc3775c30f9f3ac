// Stand-in for Google Sign-In's GoogleSignInClient (com.google.android.gms.auth.api.signin): its
// signInIntent asks for an account with the client's options as extras; the answer comes back
// in the result intent, read by GoogleSignIn.getSignedInAccountFromIntent.
package com.google.android.gms.auth.api.signin

import android.content.Intent

class GoogleSignInClient(val options: GoogleSignInOptions) {

    val signInIntent: Intent
        get() = Intent(GoogleSignIn.ACTION_SIGN_IN)
            .putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId)
            .putExtra(GoogleSignIn.EXTRA_REQUEST_EMAIL, options.isEmailRequested)
}
