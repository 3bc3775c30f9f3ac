package com.sydalix.app

import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.net.BindException

/** The stand-in server for the app's requests, and waiting for the app's background work. */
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

    fun signOut() = FirebaseAuth.getInstance().signOut()
}
