/*
 * Polls a local repository every five seconds for a chapter waiting to be downloaded. For each one
 * found, it fetches the chapter's panels remotely, records them as downloading and posts sticky
 * EventBus events. Control loops through a Handler: onStartCommand posts the runnable,
 * fetchPendingData does one poll, and each path ends in runPostDelay, which schedules the next
 * poll. runPostDelay also starts DownloadFileService whenever that service is not running, and
 * stops this service once counter reaches MAX_COUNTER. counter, mHandler and mRunnable are shared
 * across these calls.
 */
package com.sydalix.app.service

import android.app.ActivityManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.util.Log
import com.github.kittinunf.fuel.core.FuelError
import com.sydalix.app.data.event.ChapterDownloadErrorEvent
import com.sydalix.app.data.event.ChapterDownloadEvent
import com.sydalix.app.data.model.ChapterDownloadModel
import com.sydalix.app.data.model.ChapterModel
import com.sydalix.app.data.model.PanelModel
import com.sydalix.app.data.remote.PanelRemote
import com.sydalix.app.data.remote.slead.IRemoteStateCallback
import com.sydalix.app.data.repository.ChapterDownloadRepository
import com.sydalix.app.data.repository.slead.IRepositoryStateCallback
import org.greenrobot.eventbus.EventBus

class DownloadService : Service() {
    private lateinit var mHandler: Handler
    private lateinit var mRunnable: Runnable
    private lateinit var activityManager: ActivityManager
    /**
     * Together these bound idle time: with 5000 ms between polls and a limit of 10, a run with
     * nothing pending ends after roughly a minute.
     */
    val DELAY_MILLIS = 5000L
    val MAX_COUNTER = 10L
    private var counter = 0 // polls that found no pending chapter

    override fun onCreate() {
        activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        super.onCreate()
    }

    override fun onBind(intent: Intent): IBinder {
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        Log.d("DownloadService", "started")
        // A Handler built without a Looper binds to the calling thread's looper, which here is the
        // main thread, so each poll and its callbacks start on the main thread.
        mHandler = Handler()
        mRunnable = Runnable { fetchPendingData() }
        runPostDelay()
        // If the system kills the process, START_REDELIVER_INTENT asks it to restart the service
        // with the last delivered intent.
        return START_REDELIVER_INTENT
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("DownloadService", "destroyed")
        try {
            // The catch covers the case where the lateinit handler or runnable was never set
            // because onStartCommand never ran.
            mHandler.removeCallbacks(mRunnable)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun runPostDelay() {
        // Worked example with nothing pending: poll 1 sees counter 0, schedules, then counter
        // becomes 1. Poll 10 sees 9, schedules, then counter becomes 10. Poll 11 sees 10 and stops
        // the service, so eleven empty polls end the run.
        if (counter < MAX_COUNTER) {
            Log.d("DownloadService", "delay")
            mHandler.postDelayed(mRunnable, DELAY_MILLIS)
            // This check runs on every scheduled poll, so DownloadFileService is restarted
            // whenever its own check reports it not running.
            if (DownloadFileService.isServiceRunning(activityManager)) {
                Log.d("X DownloadFileService", "running")
            } else {
                Log.d("X DownloadFileService", "started")
                startService(DownloadFileService.newIntent(applicationContext))
            }
        } else {
            // Stopping leads to onDestroy, which removes the pending runnable. counter is reset
            // for the next start.
            stopService(DownloadService.newIntent(applicationContext))
            counter = 0
            Log.d("DownloadFileService", "stopped")
        }
    }

    private fun fetchPendingData() {
        // A null result means no chapter is pending; the is-check below also smart-casts the
        // non-null model.
        val gotChapter = getPendingData()
        if (gotChapter is ChapterDownloadModel) {
            val mangaId = gotChapter.mangaId.toString()
            val chapterNumber = gotChapter.chapterNumber.toString()

            PanelRemote.fetchRemoteDataWithParams(applicationContext, mapOf(
                    "mangaId" to mangaId,
                    "chapterNumber" to chapterNumber
            ), object : IRemoteStateCallback<PanelModel> {
                override fun onLoading() {
                    Log.d("DownloadService", "fetching data from remote")
                    // While the request is in flight, the chapter is marked downloading with one
                    // placeholder panel, with id "0", so observers see it change state before the
                    // real panels arrive.
                    val fake = arrayOf(
                            hashMapOf("id" to "0", "url" to "fake-uri")
                    )
                    ChapterDownloadRepository.setStatusToDownloading(mangaId, chapterNumber, fake, object : IRepositoryStateCallback {
                        override fun onStart() {
                            Log.d("DownloadService", "add pending data to downloading started - fake")
                        }

                        override fun onFinished() {
                            Log.d("DownloadService", "add pending data to downloading finished - fake")
                        }
                    })
                    EventBus.getDefault().postSticky(ChapterDownloadEvent("ok"))
                }

                override fun onSuccess(data: Array<PanelModel>) {
                    // The pending record is removed before the real panels are stored; the lambda
                    // passed here does nothing.
                    ChapterDownloadRepository.removeByMangaIdAndChapterNumber(mangaId, chapterNumber, {
                    }, object : IRepositoryStateCallback {
                        override fun onStart() {
                            Log.d("DownloadService", "remove pending data started")
                        }

                        override fun onFinished() {
                            Log.d("DownloadService", "remove pending data finished")
                        }
                    })
                    val prettyPanels = mutableListOf<HashMap<String, String>>()
                    // A panel is kept only when both url and id are non-null Strings. A panel with
                    // a url but a null id is dropped, so prettyPanels can be shorter than data or
                    // empty.
                    data.forEach {
                        val mapped = hashMapOf<String, String>()
                        if (it.url is String) {
                            mapped["url"] = it.url.toString()
                        }
                        if (it.id is String) {
                            mapped["id"] = it.id.toString()
                        }
                        if (mapped.containsKey("id") && mapped.containsKey("url")) {
                            prettyPanels.add(mapped)
                        }
                    }

                    ChapterDownloadRepository.setStatusToDownloading(mangaId, chapterNumber, prettyPanels.toTypedArray(), object : IRepositoryStateCallback {
                        override fun onStart() {
                            Log.d("DownloadService", "add pending data to downloading started - real")
                        }

                        override fun onFinished() {
                            Log.d("DownloadService", "add pending data to downloading finished - real")
                            // The next poll is scheduled only after the repository reports the
                            // real panels stored.
                            runPostDelay()
                        }
                    })
                    EventBus.getDefault().postSticky(ChapterDownloadEvent("ok"))
                }

                override fun onFinished(err: FuelError?) {
                    // The error event is posted only for a non-null error, but the poll is
                    // rescheduled either way.
                    if(err is FuelError){
                        EventBus.getDefault().postSticky(ChapterDownloadErrorEvent("error"))
                    }
                    Log.d("DownloadService", "fetching remote data failure")
                    runPostDelay()
                }
            })
        } else {
            Log.d("DownloadService", "no pending chapter found")
            runPostDelay()
            // counter goes up only on empty polls and is not reset when a chapter is found, so the
            // limit counts all empty polls since the service started.
            counter += 1
        }
    }

    private fun getPendingData(): ChapterDownloadModel? {
        // Asks the repository for one pending chapter, passing 1; the callbacks only log progress.
        return ChapterDownloadRepository.getOnePendingChapter(1, object : IRepositoryStateCallback {
            override fun onStart() {
                Log.d("DownloadService", "get pending chapter started")
            }

            override fun onFinished() {
                Log.d("DownloadService", "get pending chapter finished")
            }
        })
    }

    companion object {
        const val INTENT_MANGA_ID = "manga_id"
        const val INTENT_CHAPTER_NUMBER = "chapter_number"

        fun newIntent(context: Context): Intent {
            return Intent(context, DownloadService::class.java)
        }

        fun newIntent(context: Context, chapterModel: ChapterModel): Intent {
            return Intent(context, DownloadService::class.java).apply {
                // These extras go under the INTENT_MANGA_ID and INTENT_CHAPTER_NUMBER keys defined
                // above.
                putExtra(INTENT_MANGA_ID, chapterModel.mangaId)
                putExtra(INTENT_CHAPTER_NUMBER, chapterModel.chapterNumber)
            }
        }

        fun isServiceRunning(activityManager: ActivityManager): Boolean {
            // Passing Int.MAX_VALUE lists every running service, and a match on the fully
            // qualified class name means this service is running.
            for (service in activityManager.getRunningServices(Int.MAX_VALUE))
                if (DownloadService::class.java.name == service.service.className)
                    return true
            return false
        }

    }
}
