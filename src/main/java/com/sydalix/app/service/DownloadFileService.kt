/*
 * Runs a background service that polls the chapter download repository every five seconds and
 * downloads each pending page file into app storage. A Handler reposts one Runnable; each pass
 * reads the rows still marked as downloading, starts one parallel FileDownloader queue for rows
 * not already under way, and schedules the next pass. The queued set is shared between the polling
 * pass and the listener callbacks. When a download succeeds or fails, the listener updates the
 * repository and posts a sticky EventBus event. After enough empty polls, the service stops
 * itself.
 */
package com.sydalix.app.service

import android.app.ActivityManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.util.Log
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloadQueueSet
import com.liulishuo.filedownloader.FileDownloader
import com.sydalix.app.data.event.ChapterDownloadErrorEvent
import com.sydalix.app.data.event.ChapterDownloadEvent
import com.sydalix.app.data.model.ChapterDownloadModel
import com.sydalix.app.data.repository.ChapterDownloadRepository
import com.sydalix.app.data.repository.slead.IRepositoryStateCallback
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.net.MalformedURLException
import java.util.ArrayList
import java.util.UUID

class DownloadFileService : Service() {
    /**
     * Gap between polls; with MAX_COUNTER this keeps the service alive through roughly fifty
     * seconds of idle polling.
     */
    val DELAY_MILLIS: Long = 5000
    val MAX_COUNTER: Long = 10
    /**
     * Counts empty polls and is never reset by a busy poll, so empty polls add up across the
     * service's lifetime rather than needing to come in a row.
     */
    private var counter = 0
    // Rows whose download is under way, by internalId, so a later poll does not queue them again.
    private val queued = HashSet<Long>()

    private lateinit var mHandler: Handler
    private lateinit var mRunnable: Runnable;

    override fun onBind(intent: Intent): IBinder {
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        Log.d("DownloadFileService", "started")
        // Handler() binds to the calling thread's looper, which is the main thread in
        // onStartCommand, so every poll runs on the main thread.
        mHandler = Handler()
        mRunnable = Runnable { fetchDownloadingData() }
        runPostDelay()
        // If the system kills the process, it restarts the service and delivers the intent again,
        // which restarts polling.
        return Service.START_REDELIVER_INTENT
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("DownloadFileService", "destroyed")
        // Removes any poll that is still pending so none runs after the service is gone.
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * Called at the end of every poll, so the chain continues until this branch stops the service.
     */
    private fun runPostDelay() {
        // The check runs before fetchDownloadingData increments counter. Empty polls one to ten
        // see 0 to 9 and reschedule, and the eleventh empty poll sees 10 and stops the service.
        if (counter < MAX_COUNTER) {
            Log.d("DownloadFileService", "delay")
            mHandler.postDelayed(mRunnable, DELAY_MILLIS)
        }else{
            // stopService leads to onDestroy, which clears the pending Runnable.
            stopService(newIntent(applicationContext))
            counter = 0;
            Log.d("DownloadFileService", "stopped")
        }
    }

    /**
     * Does one polling pass, starting new downloads from repository rows and always ending by
     * scheduling the next pass.
     */
    private fun fetchDownloadingData() {
        val list = getDownloadingData()
        //fetch download list
        if (list.count() > 0) {
            val queueSet =
                FileDownloadQueueSet(object : FileDownloadListener() {
                    override fun warn(task: BaseDownloadTask?) {
                        Log.d("DownloadFileService", "warn: ${task!!.filename}")
                    }

                    override fun pending(
                        task: BaseDownloadTask?,
                        soFarBytes: Int,
                        totalBytes: Int
                    ) {
                        Log.d("DownloadFileService", "pending: ${task!!.filename}")
                    }

                    override fun progress(
                        task: BaseDownloadTask?,
                        soFarBytes: Int,
                        totalBytes: Int
                    ) {
                        Log.d("DownloadFileService", "progress: ${task!!.filename}")
                    }

                    override fun paused(
                        task: BaseDownloadTask?,
                        soFarBytes: Int,
                        totalBytes: Int
                    ) {
                        Log.d("DownloadFileService", "paused: ${task!!.filename}")
                    }

                    override fun completed(task: BaseDownloadTask?) {
                        // The tag was set to the row when the task was built, which is how the
                        // result is mapped back to its manga and chapter.
                        val model: ChapterDownloadModel =
                            task!!.tag as ChapterDownloadModel
                        queued.remove(model.internalId)
                        Log.d("DownloadFileService", "completed: ${task.filename}")
                        val filePath: String = task.targetFilePath
                        // Stores the source URL paired with the local path where the file landed.
                        ChapterDownloadRepository.setStatusToDownloaded(
                            model.mangaId.toString(),
                            model.chapterNumber.toString(),
                            arrayOf(arrayOf(task.url, filePath)),
                            object : IRepositoryStateCallback {
                                override fun onStart() {

                                }

                                override fun onFinished() {

                                }

                            }
                        )
                        // Sticky, so a subscriber that registers later still receives the most
                        // recent event.
                        EventBus.getDefault().postSticky(ChapterDownloadEvent("DownloadService delay"))
                    }

                    override fun error(task: BaseDownloadTask?, e: Throwable?) {
                        // A malformed URL only gets its stack trace printed; any other error also
                        // posts the sticky error event.
                        if (e is MalformedURLException) {
                            (e as java.lang.Throwable).printStackTrace()
                        } else {
                            EventBus.getDefault().postSticky(ChapterDownloadErrorEvent("error"))
                            (e as java.lang.Throwable).printStackTrace()
                        }
                        val model: ChapterDownloadModel =
                            task!!.tag as ChapterDownloadModel
                        queued.remove(model.internalId)
                        Log.d("DownloadFileService", "error: ${task.url}")
                        // Marks the URL as failed. Unlike a skipped row, this changes its status.
                        ChapterDownloadRepository.setStatusToFailure(
                            model.mangaId.toString(),
                            model.chapterNumber.toString(),
                            arrayOf(task.url),
                            object : IRepositoryStateCallback {
                                override fun onStart() {

                                }

                                override fun onFinished() {

                                }

                            }
                        )
                        EventBus.getDefault().postSticky(ChapterDownloadEvent("DownloadService delay"))
                    }

                })

            val tasks: MutableList<BaseDownloadTask> = ArrayList()
            for (model in list) {
                // Null and "fake-uri" entries, and rows already queued, get no task, so this pass
                // leaves their status unchanged.
                if ((model.url != null) && !(model.url).equals("fake-uri") && queued.add(model.internalId)) {
                    val mangaDir = File(
                        applicationContext.filesDir,
                        "sydalix${File.separator}${model.mangaId}${File.separator}${model.chapterNumber}"
                    )
                    if (!mangaDir.exists()) {
                        mangaDir.mkdirs()
                    }
                    // The URL is used only for its extension. For "…/page01.jpg", the file is
                    // saved as "<random UUID>.jpg" under
                    // filesDir/sydalix/<mangaId>/<chapterNumber>.
                    val file = File(model.url)
                    val filePath =
                        File(mangaDir, UUID.randomUUID().toString() + "." + file.extension)
                    tasks.add(
                        FileDownloader.getImpl().create(model.url)
                            .setPath(filePath.absolutePath, false)
                            .setTag(model)
                    )
                }
            }

            // Turns off progress callbacks, so only start, finish and error events reach the
            // listener.
            queueSet.disableCallbackProgressTimes()
            // Each task is retried up to three times before error is called.
            queueSet.setAutoRetryTimes(3)
            // Runs all tasks in parallel instead of one after another.
            queueSet.downloadTogether(tasks)
            queueSet.start()
            // Polls again for rows added while these download.
            runPostDelay()
        } else {
            Log.d("DownloadFileService", "no pending downloading found")
            runPostDelay()
            counter++
        }
    }

    private fun getDownloadingData(): List<ChapterDownloadModel> {
        return ChapterDownloadRepository.getAllDownloadingChapter(object : IRepositoryStateCallback {
            override fun onStart() {
                Log.d("DownloadFileService", "get downloading chapter started")
            }

            override fun onFinished() {
                Log.d("DownloadFileService", "get downloading chapter finished")
            }

        })
    }

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, DownloadFileService::class.java)
        }

        fun isServiceRunning(activityManager: ActivityManager): Boolean {
            // Matches by class name against every running service the ActivityManager reports.
            for (service in activityManager.getRunningServices(Int.MAX_VALUE)) {
                if (DownloadFileService::class.java.name == service.service.className) {
                    return true
                }
            }
            return false
        }
    }
}
