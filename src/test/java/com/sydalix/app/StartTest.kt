package com.sydalix.app

import org.robolectric.RuntimeEnvironment
import com.google.android.gms.common.SignInButton
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun appStartsOnTheSignInScreen() {
        TestSupport.signOut()
        assertTrue(RuntimeEnvironment.getApplication() is Cucunguk)
        val activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        assertNotNull(activity.findViewById<SignInButton>(R.id.google_button))
    }
}
