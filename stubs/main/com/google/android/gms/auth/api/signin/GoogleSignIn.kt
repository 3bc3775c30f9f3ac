// Stand-in for Google Sign-In's GoogleSignIn (com.google.android.gms.auth.api.signin): makes the
// client, and reads the account from the sign-in result intent. The account picker hands back
// the account's id (EXTRA_ACCOUNT_ID) and display name (EXTRA_DISPLAY_NAME); from them this
// stand-in issues the account's ID token, a small JSON token with "sub" (the account id) and
// "name" claims, standing for Google's signed JWT, so that Firebase Auth can read the name back.
// A result without an account id gives a task failed with ApiException (CANCELED).
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.Gson

object GoogleSignIn {

    /** The action of the sign-in intent. */
    const val ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.action.SIGN_IN"

    /** Result intent extras: the chosen account. */
    const val EXTRA_ACCOUNT_ID = "com.google.android.gms.auth.api.signin.extra.ACCOUNT_ID"
    const val EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.api.signin.extra.DISPLAY_NAME"

    fun getClient(context: Context, options: GoogleSignInOptions) = GoogleSignInClient()

    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val accountId = data?.getStringExtra(EXTRA_ACCOUNT_ID)
            ?: return Tasks.forException(ApiException(Status(CommonStatusCodes.CANCELED)))
        val displayName = data.getStringExtra(EXTRA_DISPLAY_NAME)
        val idToken = Gson().toJson(mapOf("sub" to accountId, "name" to displayName))
        return Tasks.forResult(GoogleSignInAccount(idToken, displayName))
    }
}
