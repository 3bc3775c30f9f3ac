// Stand-in for Anko's async helpers (org.jetbrains.anko): doAsync runs a block on one background
// thread, in the order the blocks were started, and returns the task's Future; activityUiThread
// posts back to the main thread while the activity is alive; Context.runOnUiThread runs at once
// on the main thread, else posts to it.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** The receiver of a doAsync block, held weakly so a finished screen can be collected. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

// One thread, so blocks run one after another in the order they were started.
private val backgroundExecutor: ExecutorService = Executors.newSingleThreadExecutor()

/** Queues [task] on the background thread; a throwable stays in the returned Future. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit<Unit> { context.task() }
}

/** Posts [f] to the main thread if the activity is still there and not finishing. */
fun <T : Activity> AnkoAsyncContext<T>.activityUiThread(f: (T) -> Unit): Boolean {
    val activity = weakRef.get() ?: return false
    if (activity.isFinishing) return false
    activity.runOnUiThread { f(activity) }
    return true
}

/** Runs [f] at once when called on the main thread, else posts it there. */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) f() else Handler(Looper.getMainLooper()).post { f() }
}
