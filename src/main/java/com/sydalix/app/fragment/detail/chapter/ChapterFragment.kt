package com.sydalix.app.fragment.detail.chapter

import android.app.ActivityManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.github.kittinunf.fuel.core.FuelError
import com.sydalix.app.R
import com.sydalix.app.ReaderActivity
import com.sydalix.app.data.event.ChapterDownloadErrorEvent
import com.sydalix.app.data.event.ChapterDownloadEvent
import com.sydalix.app.data.model.ChapterModel
import com.sydalix.app.data.remote.ChapterRemote
import com.sydalix.app.data.remote.slead.IRemoteStateCallback
import com.sydalix.app.data.repository.ChapterAlreadyReadRepository
import com.sydalix.app.data.repository.ChapterDownloadRepository
import com.sydalix.app.data.repository.ChapterRepository
import com.sydalix.app.data.repository.slead.IRepositoryStateCallback
import com.sydalix.app.fragment.BaseFragment
import com.sydalix.app.service.DownloadService
import libs.mjn.prettydialog.PrettyDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync

class ChapterFragment : BaseFragment() {

    private lateinit var chapterAdapterListView: ChapterAdapterListView
    private lateinit var mangaId: String
    private var offlineOnly: Boolean = false

    /*
     * Just a flag to determine if
     * the chapter data was already loaded from
     * our Local DB
     */
    private var isAlreadyLoadedFromLocalDB = false

    private lateinit var inflatedView: View
    private lateinit var chapterListView: ListView
    val chapterData = ArrayList<ChapterModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isAlreadyLoadedFromLocalDB = false

        mangaId = activity!!.intent.getStringExtra("manga_id")
            ?: throw IllegalStateException("field manga_id missing in Intent")
        
        offlineOnly = activity!!.intent.getBooleanExtra("offline_only", false)

        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        inflatedView = inflater.inflate(R.layout.fragment_chapters, container, false)

        chapterListView = inflatedView.findViewById(R.id.fragment_chapters_listview)
        chapterAdapterListView = ChapterAdapterListView(activity!!.applicationContext, chapterData, { chapterModel ->
            startActivity(ReaderActivity.newIntent(activity!!.applicationContext, chapterModel))
        })

        chapterListView.adapter = chapterAdapterListView

        if (!isAlreadyLoadedFromLocalDB) {
            doLoadLocalDB()
        }

        return inflatedView
    }

    override fun onResume() {
        super.onResume()

        doLoadLocalDBChapterStatus()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onChapterDownloadEvent(me: ChapterDownloadEvent) {
        doLoadLocalDBChapterStatus()
    }

    override fun onStart() {
        super.onStart()

        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)

        super.onStop()
    }

    fun doLoadLocalDBChapterStatus() {
        doAsync {
            val alreadyReadList = ChapterAlreadyReadRepository.getAll(mangaId, object : IRepositoryStateCallback {
                override fun onStart() {
                    // none
                }

                override fun onFinished() {
                    // none
                }
            })
            // status 0: downloading, 1: downloaded, 2: failed
            val downloadingList = ChapterDownloadRepository.getAllByStatusAndGroupByChapter(
                mangaId, 0, object : IRepositoryStateCallback {
                    override fun onStart() {
                        // none
                    }

                    override fun onFinished() {
                        // none
                    }
                }
            )
            val downloadedList = ChapterDownloadRepository.getAllByStatusAndGroupByChapter(
                mangaId, 1, object : IRepositoryStateCallback {
                    override fun onStart() {
                        // none
                    }

                    override fun onFinished() {
                        // none
                    }
                }
            )
            val downloadFailureList = ChapterDownloadRepository.getAllByStatusAndGroupByChapter(
                mangaId, 2, object : IRepositoryStateCallback {
                    override fun onStart() {
                        // none
                    }

                    override fun onFinished() {
                        // none
                    }
                }
            )

            activity?.runOnUiThread {
                chapterAdapterListView.setOfflineOnly(offlineOnly)
                chapterAdapterListView.setChapterAlreadyRead(alreadyReadList)
                chapterAdapterListView.setChapterDownloading(downloadingList)
                chapterAdapterListView.setChapterDownloaded(downloadedList)
                chapterAdapterListView.setChapterDownloadFailure(downloadFailureList)

                chapterAdapterListView.notifyDataSetChanged()
            }
        }
    }

    fun filterChapterData(chapterLocalData: List<ChapterModel>): List<ChapterModel> {
        if (offlineOnly) {
            val data = ChapterDownloadRepository.getAll(mangaId, object : IRepositoryStateCallback {
                override fun onStart() {
                    // none
                }

                override fun onFinished() {
                    // none
                }
            })
            val newList = ArrayList<ChapterModel>()

            chapterLocalData.forEach { chapter ->
                val isExists = data.any { download ->
                    download.chapterNumber.equals(chapter.chapterNumber)
                }

                if (isExists) {
                    newList.add(chapter)
                }
            }

            return newList
        } else {
            return chapterLocalData
        }
    }

    fun doLoadLocalDB() {
        doAsync {
            val chapters = filterChapterData(
                ChapterRepository.getAll(mangaId, object : IRepositoryStateCallback {
                    override fun onStart() {
                        activity?.runOnUiThread {
                            setSpinnerVisibility(true)
                        }
                    }

                    override fun onFinished() {
                        isAlreadyLoadedFromLocalDB = true

                        doFetchRemoteDB()
                    }
                })
            )

            activity?.runOnUiThread {
                // The list view reads the list on this thread, so it changes here.
                chapterData.clear()
                chapterData.addAll(chapters)

                if (chapterData.size <= 0 && !offlineOnly) {
                    setSpinnerVisibility(true)
                } else {
                    setSpinnerVisibility(false)
                }

                chapterAdapterListView.notifyDataSetChanged()
            }
        }
    }

    fun doFetchRemoteDB() {
        ChapterRemote.fetchRemoteDataWithParams(activity!!.applicationContext, hashMapOf("mangaId" to mangaId), object : IRemoteStateCallback<ChapterModel> {
            override fun onLoading() {
                doAsync {
                    activity?.runOnUiThread {
                        setSpinnerVisibility(chapterData.size <= 0)
                    }
                }
            }

            override fun onSuccess(data: Array<ChapterModel>) {
                doAsync {
                    val chapters = filterChapterData(
                        data.toMutableList()
                    )

                    activity?.runOnUiThread {
                        chapterData.clear()
                        chapterData.addAll(chapters)
                        setSpinnerVisibility(false)
                        chapterAdapterListView.notifyDataSetChanged()
                    }
                }
            }

            override fun onFinished(err: FuelError?) {
                doAsync {
                    activity?.runOnUiThread {
                        if (err != null) {
                            showErrorDialog()

                            setSpinnerVisibility(false, true)
                        } else {
                            setSpinnerVisibility(false)
                        }
                    }
                }
            }
        })
    }

    fun setSpinnerVisibility(shouldBeShown: Boolean, errorPlaceholder: Boolean = false) {
        val spinnerLabel: RelativeLayout = inflatedView.findViewById(R.id.fragment_chapters_spinner)

        if (shouldBeShown) {
            spinnerLabel.visibility = View.VISIBLE
        } else {
            spinnerLabel.visibility = View.GONE
        }

        if (errorPlaceholder || chapterData.size > 0) {
            val errorPlaceholderLabel: TextView = inflatedView.findViewById(R.id.fragment_error_placeholder)

            if (chapterData.size > 0) {
                errorPlaceholderLabel.visibility = View.GONE
            } else {
                errorPlaceholderLabel.visibility = View.VISIBLE
            }
        }
    }

    /*
     * Menu Options
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            R.id.chapter_menu_download_all -> {
                onDownloadAllClicked()

                true
            }
            R.id.chapter_menu_download_selected -> {
                onDownloadSelectedClicked()

                true
            }
            R.id.chapter_menu_remove_selected -> {
                onRemoveSelectedClicked()

                true
            }
            R.id.chapter_menu_toggle_order -> {
                onToggleOrderClicked()

                true
            }
            R.id.chapter_menu_unread_selected -> {
                onMarkAsUnreadSelectedClicked()

                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.chapter_menu, menu)

        super.onCreateOptionsMenu(menu, inflater)
    }

    private fun onMarkAsUnreadSelectedClicked() {
        doAsync {
            for (position in 0..(chapterAdapterListView.count - 1)) {
                try {
                    val chapterModel = chapterAdapterListView.getItem(position) as ChapterModel

                    if (chapterModel.isChecked) {
                        ChapterAlreadyReadRepository.unread(chapterModel.mangaId!!, chapterModel.chapterNumber!!, object : IRepositoryStateCallback {
                            override fun onStart() {
                                // none
                            }

                            override fun onFinished() {
                                doLoadLocalDBChapterStatus()
                                doLoadLocalDB()
                            }
                        })
                    }
                } catch (e: Exception) {
                    // none
                }
            }
        }
    }

    private fun onRemoveSelectedClicked() {
        doAsync {
            for (position in 0..(chapterAdapterListView.count - 1)) {
                try {
                    val chapterModel = chapterAdapterListView.getItem(position) as ChapterModel

                    if (chapterModel.isChecked) {
                        ChapterDownloadRepository.forceRemoveByMangaIdAndChapterNumber(chapterModel.mangaId, chapterModel.chapterNumber, {}, object : IRepositoryStateCallback {
                            override fun onStart() {
                                // none
                            }

                            override fun onFinished() {
                                doLoadLocalDBChapterStatus()
                                doLoadLocalDB()
                            }
                        })
                    }
                } catch (e: Exception) {
                    // none
                }
            }
        }
    }

    private fun onDownloadSelectedClicked() {
        doAsync {
            for (position in 0..(chapterAdapterListView.count - 1)) {
                try {
                    val chapterModel = chapterAdapterListView.getItem(position) as ChapterModel

                    if (chapterModel.isChecked) {
                        ChapterDownloadRepository.insertToPendingStack(chapterModel.mangaId, chapterModel.chapterNumber, object : IRepositoryStateCallback {
                            override fun onStart() {
                                // none
                            }

                            override fun onFinished() {
                                runService(chapterModel)
                            }
                        })
                    }
                } catch (e: Exception) {
                    // none
                }
            }
        }
    }

    private fun onDownloadAllClicked() {
        doAsync {
            chapterData.forEach { chapterModel ->
                ChapterDownloadRepository.insertToPendingStack(chapterModel.mangaId, chapterModel.chapterNumber, object : IRepositoryStateCallback {
                    override fun onStart() {
                        // none
                    }

                    override fun onFinished() {
                        runService(chapterModel)
                    }
                })
            }
        }
    }

    fun runService(chapterModel: ChapterModel) {
        val manager = activity!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        if (DownloadService.isServiceRunning(manager)) {
            Log.d("DownloadService is", "running")
        } else {
            Log.d("DownloadService", "started")

            val intent = DownloadService.newIntent(activity!!.applicationContext, chapterModel)

            activity!!.startService(intent)
        }
    }

    private fun onToggleOrderClicked() {
        doAsync {
            activity?.runOnUiThread {
                chapterData.reverse()
                chapterAdapterListView.notifyDataSetChanged()
            }
        }
    }

    fun showErrorDialog() {
        val pDialog = PrettyDialog(activity)

        pDialog
            .setTitle("Oops !")
            .setMessage("Looks like the server is taking to long to respond, this can be caused by either poor connectivity" +
                    " or an error with our servers. Please try again in a while.")
            .setIconTint(R.color.colorPrimaryDark)
            .addButton(
                "Close", R.color.colorSecondaryLight, R.color.colorPrimaryDark
            ) { pDialog.dismiss() }
            .show()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onChapterDownloadErrorEvent(me: ChapterDownloadErrorEvent) {


    }
}
