// Stand-in for Google Sign-In's GoogleSignInOptions (com.google.android.gms.auth.api.signin): what
// a sign-in asks for, the web client id an ID token is requested for and whether the email is.
package com.google.android.gms.auth.api.signin

class GoogleSignInOptions(val serverClientId: String?, val isEmailRequested: Boolean) {

    class Builder(options: GoogleSignInOptions) {
        private var serverClientId = options.serverClientId
        private var isEmailRequested = options.isEmailRequested

        fun requestIdToken(serverClientId: String): Builder {
            this.serverClientId = serverClientId
            return this
        }

        fun requestEmail(): Builder {
            isEmailRequested = true
            return this
        }

        fun build() = GoogleSignInOptions(serverClientId, isEmailRequested)
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(null, false)
    }
}
