// Stand-in for Google Sign-In's SignInButton (com.google.android.gms.common): a plain button that
// reads "Sign in", inflatable from a layout.
package com.google.android.gms.common

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

class SignInButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    Button(context, attrs) {

    init {
        text = "Sign in"
    }
}
