package com.sydalix.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.kittinunf.fuel.core.FuelManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.squareup.picasso.PicassoProvider
import org.jetbrains.anko.doAsync
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.StubServer
import java.net.BindException
import java.util.concurrent.ThreadPoolExecutor

/** The stand-in server for the app's requests, signing in, starting home, and waiting for the app's background work. */
object TestSupport {
    fun startServer() {
        try {
            StubServer.start()
        } catch (e: BindException) {
            // Another Robolectric sandbox of this run already serves the port.
        }
    }

    /** Runs the main looper until the condition holds, while the app's threads and Fuel work. */
    fun waitUntil(timeoutMillis: Long = 20000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(20)
        }
    }

    /**
     * Waits until the app's requests and background blocks are done and the main looper is idle, twice in a row.
     * A response left over would land in the next test's start, which runs the main looper before the app has
     * opened its database again.
     */
    fun settle() {
        val requests = FuelManager.instance.executorService as ThreadPoolExecutor
        var quietPolls = 0
        waitUntil {
            Unit.doAsync {}.get()
            quietPolls = if (requests.activeCount == 0 && shadowOf(Looper.getMainLooper()).isIdle) quietPolls + 1 else 0
            quietPolls == 2
        }
    }

    fun signOut() = FirebaseAuth.getInstance().signOut()

    /** What the account picker hands back for a chosen account. */
    fun account(name: String): Intent = Intent()
        .putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "id-$name").putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, name)

    fun signIn(name: String = "Ana") {
        val account = GoogleSignIn.getSignedInAccountFromIntent(account(name)).result!!
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account.idToken, null))
    }

    /** Android creates the manifest's providers at start; Robolectric leaves them to the test. */
    fun startPicasso() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    /**
     * Signs in and starts home with the storage permission granted and Picasso's provider set up.
     * With [waitForList], waits until the server's manga are on the grid.
     */
    fun startHome(waitForList: Boolean = true): ActivityController<MainActivity> {
        signIn()
        startPicasso()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        val grid = home.get().findViewById<RecyclerView>(R.id.fragment_timeline_gridview)
        if (waitForList) waitUntil { grid.adapter!!.itemCount == 4 && grid.childCount > 0 }
        return home
    }

    /** Taps the card titled [title] in [grid] and starts the detail it asks for. */
    fun open(home: Activity, grid: RecyclerView, title: String): DetailActivity {
        val card = { (0 until grid.childCount).map { grid.getChildAt(it) }.firstOrNull { it.text(R.id.gridview_manga_title) == title } }
        waitUntil { card() != null }
        card()!!.performClick()
        return Robolectric.buildActivity(DetailActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }
}

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
