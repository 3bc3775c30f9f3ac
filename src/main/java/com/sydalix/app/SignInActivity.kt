/*
 * Signs the user in with a Google account, passes that login to Firebase Authentication and then
 * opens MainActivity. onStart skips the screen when Firebase already has a user. Otherwise the
 * button launches Google's sign-in screen. Its result comes back in onActivityResult, where the
 * account's ID token becomes a Firebase credential. A toast reports the success or failure of each
 * stage.
 */
package com.sydalix.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider

class SignInActivity : AppCompatActivity() {


    lateinit var mGoogleSignInOptions : GoogleSignInOptions
    lateinit var mGoogleSignInClient : GoogleSignInClient

    /**
     * Request code that ties the launched sign-in intent to its result in onActivityResult.
     */
    val RC_SIGN_IN = 1

    private lateinit var firebaseAuth : FirebaseAuth


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //Hide action bar
        try {
            supportActionBar?.hide()
        } catch (e : Exception) {
            e.printStackTrace()
        }

        setContentView(R.layout.activity_sign_in)

        configureGoogleSignIn()
        setupUI()

        firebaseAuth = FirebaseAuth.getInstance()
    }

    override fun onStart() {
        super.onStart()

        // An existing Firebase session goes straight to MainActivity, and finish removes this
        // screen from the back stack.
        val firebaseUser = FirebaseAuth.getInstance().currentUser
        if (firebaseUser != null) {
            startActivity(MainActivity.getLaunchIntent(this))
            finish()
        }
    }

    private fun configureGoogleSignIn() {
        // requestIdToken with the web client id makes the returned account carry the ID token that
        // firebaseAuthWithGoogle exchanges; without it acct.idToken would be null.
        mGoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()

        mGoogleSignInClient = GoogleSignIn.getClient(this, mGoogleSignInOptions)
    }

    private fun setupUI() {
        findViewById<SignInButton>(R.id.google_button).setOnClickListener {
            signIn()
        }
    }

    private fun signIn() {
        val signInIntent : Intent = mGoogleSignInClient.signInIntent
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RC_SIGN_IN) {
            val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)

            try {
                // getResult throws ApiException when Google sign-in fails or is cancelled, which
                // lands in the toast below.
                val account = task.getResult(ApiException::class.java)
                firebaseAuthWithGoogle(account!!)

            } catch (e: ApiException) {
                Toast.makeText(this, "Google sign in failed :(", Toast.LENGTH_LONG).show()
            }

        }
    }

    private fun firebaseAuthWithGoogle(acct: GoogleSignInAccount) {
        // Only the ID token is used; the access token argument is null.
        val credential = GoogleAuthProvider.getCredential(acct.idToken, null)

        firebaseAuth.signInWithCredential(credential).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                Toast.makeText(this, getString(R.string.say_hi_message, acct.displayName), Toast.LENGTH_LONG).show()
                startActivity(MainActivity.getLaunchIntent(this))
            } else {
                Toast.makeText(this, "Google sign in failed :((", Toast.LENGTH_LONG).show()
            }
        }

    }


    companion object {
        /**
         * FLAG_ACTIVITY_CLEAR_TASK takes effect only together with FLAG_ACTIVITY_NEW_TASK, which
         * is why both are set.
         */
        fun getLaunchIntent(from : Context) = Intent(from, SignInActivity::class.java).apply {
            //make sure this activity is the only activity on screen
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }
    }
}
