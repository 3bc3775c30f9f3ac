/*
 * Robolectric tests for SignInActivity as the launcher, for Google sign-in results, for logout and
 * the storage permission prompt in MainActivity, and for CucungukGateway's URL wrapping. Sign-in
 * state comes from TestSupport.signIn and signOut, and FirebaseAuth.currentUser is checked to see
 * it. Google sign-in is driven through the shadow activity: the button's start-for-result request
 * is captured, and a result code and intent are delivered back to it.
 */
package com.sydalix.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.SignInButton
import com.google.firebase.auth.FirebaseAuth
import com.liulishuo.filedownloader.util.FileDownloadHelper
import com.sydalix.app.data.repository.MangaRepository
import com.sydalix.app.data.repository.ChapterAlreadyReadRepository
import com.sydalix.app.util.CucungukGateway
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @After
    fun settle() = TestSupport.settle()

    /**
     * As a getter, this fetches the application again on each access instead of holding it.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Reading nextStartedActivity removes it from the queue; the result is null when the activity
     * started nothing.
     */
    private fun startedClass(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun appStartsItsServicesAndTheSignInScreen() {
        TestSupport.signOut()
        // The package's launch intent is resolved and opened, and its component must be
        // SignInActivity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(SignInActivity::class.java, launch).setup().get()
        assertEquals(SignInActivity::class.java.name, launch.component!!.className)
        assertTrue(activity.findViewById<SignInButton>(R.id.google_button).isShown)
        // A count of 0 shows the manga table can be queried at startup and holds no rows.
        assertEquals(0L, MangaRepository.getCount(ChapterAlreadyReadRepository._noop))
        // The file downloader holds the application as its context, so startup initialised it.
        assertSame(app, FileDownloadHelper.getAppContext())
    }

    /** Opens the sign-in screen signed out, taps the Google button and hands back the picker's [result]. */
    private fun signInWith(resultCode: Int, result: Intent?): SignInActivity {
        TestSupport.startServer()
        TestSupport.signOut()
        val activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        activity.findViewById<SignInButton>(R.id.google_button).performClick()
        // The tap starts the Google sign-in picker for a result; receiveResult then delivers the
        // given code and intent to the activity.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, resultCode, result)
        return activity
    }

    @Test
    fun googleSignInGreetsAndOpensHome() {
        // TestSupport.account builds the picker's result intent for an account named "Ayu
        // Lestari".
        val activity = signInWith(Activity.RESULT_OK, TestSupport.account("Ayu Lestari"))

        val greeting = app.getString(R.string.say_hi_message, "Ayu Lestari")
        // The toast and the home screen's sayHi text both use say_hi_message formatted with the
        // account name.
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == greeting }
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, home).setup().get()
        assertEquals(greeting, main.findViewById<TextView>(R.id.sayHi).text.toString())
    }

    @Test
    fun failedSignInStaysAndSignedInUserSkipsIt() {
        // A cancelled result with no data leaves exactly one failure toast, starts nothing, keeps
        // the screen open and signs nobody in.
        val activity = signInWith(Activity.RESULT_CANCELED, null)
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("Google sign in failed :(", ShadowToast.getTextOfLatestToast())
        assertNull(startedClass(activity))
        assertFalse(activity.isFinishing)
        assertNull(FirebaseAuth.getInstance().currentUser)

        // A user who is already signed in skips the screen: SignInActivity starts MainActivity and
        // finishes itself.
        TestSupport.signIn("Ayu")
        val again = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, startedClass(again))
        assertTrue(again.isFinishing)
    }

    @Test
    fun logoutOpensSignInAndSignsOut() {
        TestSupport.startServer()
        TestSupport.signIn("Ayu")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // clickMenuItem returns true only when the activity handled the logout item.
        assertTrue(shadowOf(main).clickMenuItem(R.id.home_menu_logout_selected))
        assertNull(FirebaseAuth.getInstance().currentUser)
        val signInIntent = shadowOf(main).nextStartedActivity
        assertEquals(SignInActivity::class.java.name, signInIntent.component!!.className)
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, signInIntent).setup().get()
        // After logout there is no current user, so the sign-in screen starts nothing.
        assertNull(startedClass(signIn))

        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A MainActivity started without the sign-in screen's intent hides sayHi.
        assertEquals(View.GONE, home.findViewById<TextView>(R.id.sayHi).visibility)
    }

    @Test
    fun homeAsksForStoragePermission() {
        TestSupport.startServer()
        TestSupport.signIn("Ayu")
        val permission = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        var main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The first start asks for WRITE_EXTERNAL_STORAGE directly, with no dialog.
        assertArrayEquals(permission, shadowOf(main).lastRequestedPermission.requestedPermissions)
        assertNull(ShadowDialog.getLatestDialog())

        // Denied before: the rationale first, its button asks again.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(permission[0], true)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNull(shadowOf(main).lastRequestedPermission)
        val dialog = ShadowDialog.getLatestDialog()
        // Walks the dialog's view tree depth first and collects every Button, so single() checks
        // the rationale has exactly one.
        fun buttons(v: View): List<Button> = if (v is Button) listOf(v)
            else if (v is ViewGroup) (0 until v.childCount).flatMap { buttons(v.getChildAt(it)) } else listOf()
        buttons(dialog.window!!.decorView).single().performClick()
        assertFalse(dialog.isShowing)
        // The rationale button closes the dialog and then makes the permission request.
        assertArrayEquals(permission, shadowOf(main).lastRequestedPermission.requestedPermissions)

        shadowOf(app).grantPermissions(permission[0])
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNull(shadowOf(main).lastRequestedPermission)
        // Once the permission is granted, no request is made and the only shown dialog is still
        // the earlier rationale.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun gatewayAddsVersionAndUserOnlyForASignedInUser() {
        TestSupport.signOut()
        // Signed out, the URL comes back unchanged.
        val gateway = CucungukGateway(app)
        assertEquals("http://h/a?x=1", gateway.wrapUidAndVersion("http://h/a?x=1"))
        TestSupport.signIn("Ayu")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        assertEquals("http://h/a?x=1&v=1.0&u=$uid&", gateway.wrapUidAndVersion("http://h/a?x=1"))
        assertEquals("http://h/a?v=1.0&u=$uid&", gateway.wrapUidAndVersion("http://h/a"))
    }
}
