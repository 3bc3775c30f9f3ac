/*
 * Runs the supplied lambda once on an AsyncTask worker thread and returns no result.
 */
package com.sydalix.app.util

import android.os.AsyncTask

class AsyncJobs(private val handler: (() -> Unit)) :  AsyncTask<Void, Void, Void>() {
    override fun doInBackground(vararg params: Void?): Void? {
        handler.invoke()
        return null
    }
}
