/*
 * Shows one manga chapter at a time in a ViewPager and moves to a neighbouring chapter when the
 * reader swipes onto a spinner page beside it. onCreate reads preferences and the intent, then
 * addCurrentPanelView rebuilds the pager and starts a load, either from downloaded files or from
 * the local repository followed by a remote fetch. The online load fills nextChapterData and
 * previousChapterData, which the bind methods read to change mangaId and chapterNumber before
 * rebuilding again. isManualPositionActive gates onPageSelected, so it is off while pages are
 * rebuilt or removed and back on once a load has filled the neighbour maps. Each loaded chapter is
 * marked as read in the background.
 */
package com.sydalix.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.github.kittinunf.fuel.core.FuelError
import com.sydalix.app.data.model.ChapterModel
import com.sydalix.app.data.model.PanelModel
import com.sydalix.app.data.remote.PanelRemote
import com.sydalix.app.data.remote.slead.IRemoteStateCallback
import com.sydalix.app.data.repository.ChapterAlreadyReadRepository
import com.sydalix.app.data.repository.ChapterDownloadRepository
import com.sydalix.app.data.repository.ChapterRepository
import com.sydalix.app.data.repository.slead.IRepositoryStateCallback
import com.sydalix.app.fragment.reader.ReaderSimpleAdapter
import com.sydalix.app.fragment.reader.blank.ReaderSimpleSpinnerBlank
import com.sydalix.app.fragment.reader.modern.ReaderSimpleModern
import com.sydalix.app.fragment.reader.simple.ReaderSimpleWebView
import com.sydalix.app.fragment.reader.slead.IReaderSimpleView
import com.sydalix.app.fragment.reader.slider.ReaderSimpleModernSlider
import org.jetbrains.anko.activityUiThread
import org.jetbrains.anko.doAsync
import java.util.HashMap
import java.util.concurrent.Future

class ReaderActivity : AppCompatActivity() {
    private lateinit var viewPager: ViewPager
    private lateinit var readerSimpleAdapter: ReaderSimpleAdapter

    /**
     * The latest background task started by addCurrentPanelView or doLoadData; removeAllPanelView
     * cancels it before a rebuild. It is unset until the first load, which is why that call checks
     * isInitialized.
     */
    private lateinit var taskLoader: Future<Unit>
    /**
     * While false, page selections start no chapter load. removeAllPanelView, removePanelView and
     * doLoadOfflineData clear it; doLoadData sets it once the neighbour maps are filled and again
     * when the remote fetch answers.
     */
    private var isManualPositionActive: Boolean = false

    /**
     * Holds the keys "mangaId" and "chapterNumber" for the chapter reached from page 0; when
     * empty, reaching page 0 removes that page instead of loading.
     */
    private val nextChapterData = HashMap<String, String>()

    /**
     * Same keys for the chapter reached from the last page; when empty, reaching that page removes
     * it.
     */
    private val previousChapterData = HashMap<String, String>()
    /**
     * Decided once in onCreate; an offline chapter gets a single page and is read from the
     * download repository.
     */
    private var isOfflineChapter: Boolean = false
    private var isZoomInOutMenuHidden: Boolean = false
    private var isNavigationSwiperDisabled: Boolean = false
    /**
     * "1" picks ReaderSimpleModern, "2" (the preference default) ReaderSimpleWebView, "3"
     * ReaderSimpleModernSlider, and any other value falls back to ReaderSimpleModern.
     */
    private lateinit var panelReaderType: String

    // Intent param info
    private lateinit var mangaId: String
    private lateinit var chapterNumber: String

    companion object {
        const val INTENT_MANGA_ID = "manga_id"
        const val INTENT_CHAPTER_NUMBER = "chapter_number"

        /** Builds an [Intent] for this activity. */
        fun newIntent(context: Context, chapterModel: ChapterModel): Intent {
            return Intent(context, ReaderActivity::class.java).apply {
                putExtra(INTENT_MANGA_ID, chapterModel.mangaId)
                putExtra(INTENT_CHAPTER_NUMBER, chapterModel.chapterNumber)
            }
        }
    }

    /**
     * Preferences and intent extras must be read before addCurrentPanelView, which uses
     * panelReaderType, the swipe flags, isOfflineChapter and the ids to build and load the first
     * chapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A failure to hide the action bar is only printed, so it never stops the reader from
        // opening.
        try {
            supportActionBar?.hide()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Load some user configuration
        val userConfig = PreferenceManager.getDefaultSharedPreferences(baseContext)
        panelReaderType = userConfig.getString("panelReaderType", "2")
        isNavigationSwiperDisabled = userConfig.getBoolean("disableNavigationSwiper", false)
        isZoomInOutMenuHidden = userConfig.getBoolean("hideZoomInOutMenu", false)

        // With swiping disabled addCurrentPanelView adds no spinner pages, so type "3" always
        // shows the chapter alone at position 0.
        if(panelReaderType == "3") {
            // Disable swipe if panel reader type is slider style
            isNavigationSwiperDisabled = true
        }

        // Load intent param info
        mangaId = intent.getStringExtra(INTENT_MANGA_ID)
            ?: throw IllegalStateException("field $INTENT_MANGA_ID missing in Intent")
        chapterNumber = intent.getStringExtra(INTENT_CHAPTER_NUMBER)
            ?: throw IllegalStateException("field $INTENT_CHAPTER_NUMBER missing in Intent")
        // The callback passed here is empty, so the check reports no progress.
        isOfflineChapter = ChapterDownloadRepository.isChapterAlreadyDownloaded(mangaId, chapterNumber, object : IRepositoryStateCallback {
            override fun onStart() {}

            override fun onFinished() {}
        })

        setContentView(R.layout.activity_reader)

        // Create adapter
        readerSimpleAdapter = ReaderSimpleAdapter()

        // Create the ViewPager and assign its adapter
        viewPager = findViewById(R.id.activity_reader_view_pager)
        viewPager.adapter = readerSimpleAdapter

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Pages are laid out as [spinner, chapter, spinner]. Page 0 loads the chapter in
            // nextChapterData, page 1 reloads the current one, and page 2 loads the one in
            // previousChapterData. Once a spinner page is gone, the pages are [spinner, chapter] or
            // [chapter, spinner]; a swipe only lands on a spinner, so page 1 of two is the one
            // after the chapter. This only runs while isManualPositionActive is true, so the page
            // changes made while rebuilding the pager or removing a page do not start another load.
            override fun onPageSelected(position: Int) {
                // Runs on every selection, before the isManualPositionActive check, so the adapter
                // also refreshes during rebuilds.
                readerSimpleAdapter.notifyDataSetChanged()

                if(isManualPositionActive) {
                    // For example, with pages [chapter, spinner] after page 0 was removed, landing
                    // on position 1 maps to 2 and loads from previousChapterData; with all three
                    // pages, position 1 stays 1.
                    when (if (readerSimpleAdapter.count < 3 && position == 1) 2 else position) {
                        0 -> bindPreviousPanelView()
                        1 -> addCurrentPanelView()
                        2 -> bindNextPanelView()
                    }
                }
            }

        })

        // The selections fired while this first build adds pages are ignored, because
        // isManualPositionActive is still false.
        addCurrentPanelView()
    }

    // Reader feature
    private fun bindPreviousPanelView() {
        // Reached from page 0 and reads nextChapterData, matching the layout described in
        // onPageSelected. With no such chapter the spinner page is dropped and the current chapter
        // stays loaded.
        if (nextChapterData.isEmpty()) {
            removePanelView(readerSimpleAdapter.getView(0))
            return
        }

        // A missing mangaId becomes an empty string, while a missing chapterNumber ends the call
        // with the pager left on the spinner.
        val (nextMangaId, nextChapterNumber) =
            (nextChapterData["mangaId"] ?: "") to nextChapterData["chapterNumber"]

        if (nextChapterNumber == null) {
            return
        }

        // The fields are replaced before the rebuild because addCurrentPanelView and the load it
        // starts read them.
        mangaId = nextMangaId
        chapterNumber = nextChapterNumber

        addCurrentPanelView()
    }

    /**
     * Builds fresh spinner and reader views on each call, then replaces every pager page with
     * them.
     */
    private fun addCurrentPanelView() {
        val spinnerNext = ReaderSimpleSpinnerBlank(this)
        val instanceView: IReaderSimpleView = when(panelReaderType) {
            "1" -> ReaderSimpleModern(isOfflineChapter, this)
            "2" -> ReaderSimpleWebView(isOfflineChapter, isZoomInOutMenuHidden, this)
            "3" -> ReaderSimpleModernSlider(isOfflineChapter, this)
            else -> ReaderSimpleModern(isOfflineChapter, this)
        }
        val spinnerPrevious = ReaderSimpleSpinnerBlank(this)

        // Clearing first cancels the running load and turns off isManualPositionActive, so the
        // selections made by the adds below start nothing.
        removeAllPanelView()
        // Offline chapters and readers without swiping get only the chapter page at position 0;
        // otherwise the chapter sits between two spinners at position 1.
        if (isOfflineChapter || isNavigationSwiperDisabled) {
            addPanelView(instanceView.getInstanceView())
            setCurrentPanelByPosition(0)
        } else {
            addPanelView(spinnerNext.getInstanceView())
            addPanelView(instanceView.getInstanceView())
            addPanelView(spinnerPrevious.getInstanceView())
            setCurrentPanelByPosition(1)
        }
        readerSimpleAdapter.notifyDataSetChanged()

        // This task only posts the load back to the UI thread; doLoadData then replaces taskLoader
        // with its own background task.
        taskLoader = doAsync {
            runOnUiThread {
                if (isOfflineChapter) {
                    doLoadOfflineData(instanceView)
                } else {
                    doLoadData(instanceView)
                }
            }
        }
    }

    /**
     * Reached from the last page and reads previousChapterData, mirroring bindPreviousPanelView;
     * with no such chapter the last page is removed.
     */
    private fun bindNextPanelView() {
        if (previousChapterData.isEmpty()) {
            // count - 1 is the last page, the spinner after the chapter.
            removePanelView(readerSimpleAdapter.getView(readerSimpleAdapter.count - 1))
            return
        }

        val (previousMangaId, previousChapterNumber) =
            previousChapterData["mangaId"].orEmpty() to previousChapterData["chapterNumber"]

        if (previousChapterNumber == null) {
            return
        }

        mangaId = previousMangaId
        chapterNumber = previousChapterNumber

        addCurrentPanelView()
    }

    private fun addPanelView(newPage: View) {
        // The index returned by addView is used as the new page's position, so after each add the
        // pager scrolls to the page just added until setCurrentPanelByPosition moves it.
        viewPager.setCurrentItem(readerSimpleAdapter.addView(newPage), true)
        readerSimpleAdapter.notifyDataSetChanged()
    }

    private fun removeAllPanelView() {
        if (this::taskLoader.isInitialized) taskLoader.cancel(true)
        isManualPositionActive = false
        // Both the pager's child views and the adapter's list are cleared, so no page of the old
        // chapter survives the rebuild.
        viewPager.removeAllViews()
        readerSimpleAdapter.removeAll(viewPager)
        readerSimpleAdapter.notifyDataSetChanged()
    }

    private fun removePanelView(defunctPage: View) {
        // Selections fired by the removal are ignored, and the flag is set again at the end so
        // swiping works on the remaining pages.
        isManualPositionActive = false
        var position = readerSimpleAdapter.removeView(viewPager, defunctPage)

        // When the removed page was the last one, step back to the new last page
        if (position == readerSimpleAdapter.count) {
            // For example, removing page 2 of three leaves two pages; if removeView returns 2,
            // that equals count and the pager moves to 1, the chapter.
            position--
        }
        viewPager.setCurrentItem(position)
        readerSimpleAdapter.notifyDataSetChanged()
        isManualPositionActive = true
    }

    private fun getCurrentPanel(): View {
        return readerSimpleAdapter.getView(viewPager.currentItem)
    }

    private fun setCurrentPanel(pageToShow: View) {
        viewPager.setCurrentItem(readerSimpleAdapter.getItemPosition(pageToShow), true)
    }

    private fun setCurrentPanelByPosition(position: Int) {
        viewPager.setCurrentItem(position, true)
    }

    // Data function
    private fun doLoadOfflineData(currentPanel: IReaderSimpleView) {
        // Offline chapters get no neighbours, so both maps are emptied and selections stay
        // ignored; nothing in this path turns isManualPositionActive back on.
        previousChapterData.clear()
        nextChapterData.clear()
        isManualPositionActive = false

        doAsync {
            // Anko runs this block on the UI thread only while the activity is still held and not
            // finishing, so the repository calls below execute on the UI thread.
            activityUiThread {
                val chapterModelOffline = ChapterRepository.getCurrentByMangaIdAndChapter(mangaId, chapterNumber, object : IRepositoryStateCallback {
                    override fun onStart() {
                    }

                    override fun onFinished() {
                    }
                })

                // Without a stored chapter the panel receives no callbacks and the chapter is not
                // marked read.
                if (chapterModelOffline != null) {
                    val offlineCallback = currentPanel.getOfflineDataCallback(chapterModelOffline)
                    // The download callbacks drive the panel's loading and finished states, and
                    // the returned list is handed over as an array through onSuccess.
                    ChapterDownloadRepository.getAllByMangaIdAndChapterNumber(mangaId, chapterNumber,
                        object : IRepositoryStateCallback {
                            override fun onStart() {
                                offlineCallback.onLoading()
                            }

                            override fun onFinished() {
                                offlineCallback.onFinished(null)
                            }
                        }
                    ).let {
                        offlineCallback.onSuccess(it.toTypedArray())
                    }
                    // Marks the chapter held in the fields at this moment.
                    setChapterWithAlreadyRead()
                }
            }
        }
    }

    private fun doLoadData(currentPanel: IReaderSimpleView) {
        // Held so that a swipe to another chapter cancels this load, not only the task that posted it.
        taskLoader = doAsync {
            // Load data from the local repository first
            val localDataCallback = currentPanel.getLocalDataCallback()
            // The result is read by the keys "next", "current" and "previous"; a missing key gives
            // null.
            ChapterRepository.getByMangaIdAndChapter(mangaId, chapterNumber, object : IRepositoryStateCallback {
                override fun onStart() {
                    localDataCallback.onStart()
                }

                override fun onFinished() {
                    localDataCallback.onFinished()
                }
            })
                .let {
                    val chapterModelNext = it["next"]
                    // Cleared first so a chapter with no next one leaves the map empty. For a next
                    // chapter with a null chapterNumber the map ends empty; with a null mangaId
                    // but chapterNumber "7" it ends holding only the chapter number.
                    nextChapterData.clear()
                    chapterModelNext?.let { next ->
                        next.mangaId?.let { nextMangaId ->
                            nextChapterData["mangaId"] = nextMangaId
                        } ?: nextChapterData.clear()

                        next.chapterNumber?.let { nextChapterNumber ->
                            nextChapterData["chapterNumber"] = nextChapterNumber
                        } ?: nextChapterData.clear()
                    }

                    val chapterModel = it["current"]
                    val chapterModelPrevious = it["previous"]
                    // Filled by the same rules as nextChapterData, for the chapter reached from
                    // the last page.
                    previousChapterData.clear()
                    chapterModelPrevious?.let { previous ->
                        previous.mangaId?.let { previousMangaId ->
                            previousChapterData["mangaId"] = previousMangaId
                        } ?: previousChapterData.clear()

                        previous.chapterNumber?.let { previousChapterNumber ->
                            previousChapterData["chapterNumber"] = previousChapterNumber
                        } ?: previousChapterData.clear()
                    }

                    // Set before the remote fetch starts, so swiping to a neighbour works while
                    // panels are still downloading.
                    isManualPositionActive = true
                    activityUiThread {
                        // The chapter this fetch is for; a swipe may change them before it answers.
                        val (fetchedMangaId, fetchedChapterNumber) = mangaId to chapterNumber
                        // Load data from remote side
                        PanelRemote.fetchRemoteDataWithParams(baseContext, mapOf(
                            "mangaId" to mangaId,
                            "chapterNumber" to chapterNumber
                        ), currentPanel.getRemoteDataCallback(chapterModel).let {
                            // Wraps the panel's callback so that success also marks the fetched
                            // chapter read, and both success and finish keep selections enabled.
                            object : IRemoteStateCallback<PanelModel> {
                                override fun onLoading() {
                                    it.onLoading()
                                }

                                override fun onSuccess(data: Array<PanelModel>) {
                                    it.onSuccess(data)
                                    setChapterWithAlreadyRead(fetchedMangaId, fetchedChapterNumber)
                                    isManualPositionActive = true
                                }

                                override fun onFinished(err: FuelError?) {
                                    it.onFinished(err)
                                    isManualPositionActive = true
                                }
                            }
                        })
                    }
                }
        }
    }

    /**
     * Writes the read mark off the UI thread, by default for the mangaId and chapterNumber held
     * when it is called.
     */
    private fun setChapterWithAlreadyRead(mangaId: String = this.mangaId, chapterNumber: String = this.chapterNumber) {
        doAsync {
            // The empty callback ignores the insert's progress, so nothing on screen reflects it.
            ChapterAlreadyReadRepository.insert(mangaId, chapterNumber, object: IRepositoryStateCallback {
                override fun onFinished() {
                }

                override fun onStart() {
                }
            })
        }
    }
}
