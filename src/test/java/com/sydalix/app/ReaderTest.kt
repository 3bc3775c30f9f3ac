/*
 * Robolectric tests for ReaderActivity that open chapters stored from the stub server and check
 * which reader page the pager shows. The panelReaderType preference picks the reader: "1" and
 * unknown values give the list reader, "3" gives the slider, and defaults give the WebView reader.
 * Other tests cover the error dialog when panels fail to load, the spinner pages on each side of
 * the pager that switch to the neighbouring chapter, and reading a downloaded chapter from its
 * files with the server stopped. settings() clears the default preferences before each change, so
 * each reader opens with only the keys that call wrote.
 */
package com.sydalix.app

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.preference.PreferenceManager
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.github.kittinunf.fuel.core.FuelError
import com.sydalix.app.data.model.ChapterDownloadModel
import com.sydalix.app.data.model.ChapterModel
import com.sydalix.app.data.model.PanelInfoOnlyModel
import com.sydalix.app.data.model.PanelModel
import com.sydalix.app.data.model.MangaModel
import com.sydalix.app.data.remote.ChapterRemote
import com.sydalix.app.data.remote.MangaRemote
import com.sydalix.app.data.remote.slead.IRemoteStateCallback
import com.sydalix.app.data.repository.ChapterAlreadyReadRepository
import com.sydalix.app.data.repository.ChapterDownloadRepository
import com.sydalix.app.data.repository.ChapterRepository
import com.sydalix.app.fragment.reader.ReaderSimpleAdapter
import libs.mjn.prettydialog.PrettyDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ReaderTest {
    /**
     * Every helper and test uses this application context for preferences, remotes and intents.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * clear() runs before the edit, and commit() writes synchronously, so the next ReaderActivity
     * reads exactly these keys.
     */
    private fun settings(edit: SharedPreferences.Editor.() -> Unit = {}) =
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().apply(edit).commit()

    /** Stores the manga's chapters the way the chapter list does, from the server. */
    private fun storeChapters(mangaId: String): Array<ChapterModel> {
        // The fetch reports through callbacks, so the result is captured here and the test polls
        // until onSuccess fills it; onFinished errors are ignored.
        var stored: Array<ChapterModel>? = null
        ChapterRemote.fetchRemoteDataWithParams(app, mapOf("mangaId" to mangaId), object : IRemoteStateCallback<ChapterModel> {
            override fun onLoading() {}
            override fun onSuccess(data: Array<ChapterModel>) { stored = data }
            override fun onFinished(err: FuelError?) {}
        })
        TestSupport.waitUntil { stored != null }
        return stored!!
    }

    /**
     * setup() runs the activity through create, start and resume, so the pager and its first page
     * exist on return.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(ReaderActivity::class.java, intent).setup().get()
    private fun open(chapter: ChapterModel) = open(ReaderActivity.newIntent(app, chapter))
    private fun pager(reader: ReaderActivity) = reader.findViewById<ViewPager>(R.id.activity_reader_view_pager)
    private fun shown(reader: ReaderActivity): View =
        (pager(reader).adapter as ReaderSimpleAdapter).getView(pager(reader).currentItem)
    private fun info(reader: ReaderActivity) = shown(reader).findViewById<TextView>(R.id.view_simple_reader_modern_info).text.toString()
    /**
     * Before the WebView loads anything, this returns an empty string, so contains checks just
     * return false and keep the caller polling.
     */
    private fun html(page: View) = shadowOf(page.findViewById<WebView>(R.id.view_simple_reader_webview_webview)).lastLoadDataWithBaseURL?.data ?: ""
    private fun image(name: String) = "${StubServer.BASE_URL}/images/$name"

    /**
     * Picasso is started before every test because readers load panel images through it.
     */
    @Before
    fun startPicasso() = TestSupport.startPicasso()

    @After
    fun settle() = TestSupport.settle()

    @Test
    fun tappingAChapterOpensTheWebViewReaderAndTheChapterTurnsGrey() {
        TestSupport.startServer()
        // With no edit, the preferences are empty, so the reader falls back to its defaults.
        settings()
        var stored = false
        // The manga list is stored first, and then the detail screen is opened by the id
        // "iron-tide".
        MangaRemote.fetchRemoteData(app, object : IRemoteStateCallback<MangaModel> {
            override fun onLoading() {}
            override fun onSuccess(data: Array<MangaModel>) { stored = true }
            override fun onFinished(err: FuelError?) {}
        })
        TestSupport.waitUntil { stored }
        val detail = Robolectric.buildActivity(DetailActivity::class.java,
            Intent(app, DetailActivity::class.java).putExtra(DetailActivity.INTENT_MANGA_ID, "iron-tide")).setup()
        val list = detail.get().findViewById<ListView>(R.id.fragment_chapters_listview)
        // The wait lasts until all three chapter rows have views; row 1 is the second chapter.
        TestSupport.waitUntil { list.childCount == 3 }
        list.getChildAt(1).performClick()

        // The reader is started with the intent the detail screen sent, as a real tap would.
        val reader = open(shadowOf(detail.get()).nextStartedActivity)
        assertFalse(reader.supportActionBar!!.isShowing)
        // Panels are written into the WebView's HTML, so the wait lasts until the last panel's
        // image url appears.
        TestSupport.waitUntil { html(shown(reader)).contains(image("panel-4.png")) }
        assertTrue(html(shown(reader)).contains("<img src=\"${image("panel-2.png")}\""))
        assertEquals("Chapter 2: Low Water", info(reader))
        assertTrue(shown(reader).findViewById<WebView>(R.id.view_simple_reader_webview_webview).settings.displayZoomControls)

        // Pausing and resuming the detail screen redraws its list, and the read chapter's title
        // turns light grey while row 0 keeps another colour.
        detail.pause().resume()
        val title = { row: Int -> list.getChildAt(row).findViewById<TextView>(R.id.fragment_chapters_listview_title) }
        TestSupport.waitUntil { title(1).currentTextColor == Color.LTGRAY }
        assertTrue(title(0).currentTextColor != Color.LTGRAY)
    }

    @Test
    fun readerTypeSettingChoosesTheReaderAndOtherValuesFallBackToModern() {
        TestSupport.startServer()
        val chapter = storeChapters("iron-tide")[0]
        // "9" is not a known reader type, and it produces the same list reader as "1": six items,
        // a title entry at 1 and the first panel at 3.
        for (type in listOf("1", "9")) {
            settings { putString("panelReaderType", type) }
            val list = shown(open(chapter)).findViewById<ListView>(R.id.view_simple_reader_modern_listview)
            TestSupport.waitUntil { list.adapter.count == 6 }
            assertEquals("Chapter 1: The Rusted Key", (list.adapter.getItem(1) as PanelInfoOnlyModel).title)
            assertEquals(image("panel-1.png"), (list.adapter.getItem(3) as PanelModel).url)
        }

        // Value "3" gives a single pager page holding the slider, whose indicator reads "1 / 5".
        settings { putString("panelReaderType", "3") }
        val slider = open(chapter)
        assertEquals(1, pager(slider).adapter!!.count)
        val indicator = shown(slider).findViewById<TextView>(R.id.text_indicator)
        TestSupport.waitUntil { indicator.text.toString() == "1 / 5" }

        // Only hideZoomInOutMenu is set here, so the default WebView reader opens with its zoom
        // controls hidden.
        settings { putBoolean("hideZoomInOutMenu", true) }
        val web = shown(open(chapter)).findViewById<WebView>(R.id.view_simple_reader_webview_webview)
        assertFalse(web.settings.displayZoomControls)
    }

    @Test
    fun serverFailureShowsTheErrorDialogInEachReaderAndLeavesTheChapterUnread() {
        TestSupport.startServer()
        // The chapter list is stored while the server is up, and then the server stops, so only
        // the panel load fails.
        val chapter = storeChapters("seventh-orbit")[0]
        StubServer.stop()
        try {
            for (type in listOf("1", "2", "3")) {
                settings { putString("panelReaderType", type) }
                open(chapter)
                // The wait targets a PrettyDialog that is showing; dismissing it means the next
                // reader's check cannot match this one.
                TestSupport.waitUntil { (ShadowDialog.getLatestDialog() as? PrettyDialog)?.isShowing == true }
                ShadowDialog.getLatestDialog().dismiss()
            }
            // A failed load in any reader does not mark chapter "1" as read.
            assertFalse(ChapterAlreadyReadRepository.isAlreadyRead("seventh-orbit", "1"))
        } finally {
            TestSupport.startServer()
        }
    }

    @Test
    fun swipingToTheSpinnerPagesOpensTheNeighbouringChaptersOrDropsThePage() {
        TestSupport.startServer()
        settings()
        val chapters = storeChapters("iron-tide")
        val reader = open(chapters[1])
        val pager = pager(reader)
        // The lambda moves the pager to a page and waits until the shown page's info reads the
        // expected chapter title.
        val swipe = { page: Int, title: String ->
            pager.currentItem = page
            TestSupport.waitUntil { info(reader) == title }
        }
        TestSupport.waitUntil { info(reader) == "Chapter 2: Low Water" }
        // Three pages with the chapter in the middle: a spinner page on each side of chapter 2.
        assertEquals(listOf(3, 1), listOf(pager.adapter!!.count, pager.currentItem))
        // Swiping to page 0 opens the next chapter up, chapter 3, and the pager recentres it on
        // page 1.
        swipe(0, "Chapter 3: The Gate Keeper")
        assertEquals(1, pager.currentItem)
        // Chapter 3 has no chapter after it, so the left spinner is dropped; that leaves 2 pages,
        // with the chapter at 0.
        swipe(0, "Chapter 3: The Gate Keeper")
        assertEquals(listOf(2, 0), listOf(pager.adapter!!.count, pager.currentItem))
        // From chapter 3, page 1 is the right spinner, which leads to chapter 2; from there page 2
        // leads down to chapter 1.
        swipe(1, "Chapter 2: Low Water")
        swipe(2, "Chapter 1: The Rusted Key")
        // Chapter 1 has nothing before it, so the right spinner is dropped: 2 pages, with the
        // chapter at 1.
        swipe(2, "Chapter 1: The Rusted Key")
        assertEquals(listOf(2, 1), listOf(pager.adapter!!.count, pager.currentItem))
        swipe(0, "Chapter 2: Low Water")

        // A chapter stored alone: each spinner page swiped to is dropped, the chapter stays.
        ChapterRepository.insertBulk("iron-tide", arrayOf(chapters[1]), {})
        val lone = open(chapters[1])
        TestSupport.waitUntil { info(lone) == "Chapter 2: Low Water" }
        // The right spinner is dropped: the count goes from 3 to 2, and the chapter moves to page
        // 1.
        pager(lone).currentItem = 2
        assertEquals(listOf(2, 1), listOf(pager(lone).adapter!!.count, pager(lone).currentItem))
        // The left spinner goes as well, leaving one page at index 0 that still shows chapter 2.
        pager(lone).currentItem = 0
        assertEquals(listOf(1, 0), listOf(pager(lone).adapter!!.count, pager(lone).currentItem))
        assertEquals("Chapter 2: Low Water", info(lone))

        // With disableNavigationSwiper set, the pager has no spinner pages, only the chapter's
        // page.
        settings { putBoolean("disableNavigationSwiper", true) }
        val alone = open(chapters[1])
        assertEquals(1, pager(alone).adapter!!.count)
        TestSupport.waitUntil { html(shown(alone)).contains(image("panel-4.png")) }
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun downloadedChapterOpensOfflineFromItsFilesInAllThreeReaders() {
        TestSupport.startServer()
        // Index 2 is the chapter whose number is "3", matching the download records below.
        val chapter = storeChapters("iron-tide")[2]
        // The chapter's pages in order; their file names sort in another order.
        val names = listOf("panel-3.png", "panel-1.png", "panel-4.png")
        // The image bytes are fetched from the stub server while it is up and saved in filesDir as
        // "it-3-" plus the page's name.
        val files = names.map { name ->
            File(app.filesDir, "it-3-$name").apply { writeBytes(java.net.URL(image(name)).readBytes()) }
        }
        val noop = ChapterAlreadyReadRepository._noop
        // The panel ids as the server gives them, numbers that rise in page order.
        ChapterDownloadRepository.setStatusToDownloading("iron-tide", "3",
            names.mapIndexed { i, name -> hashMapOf("id" to "${101301 + i}", "url" to image(name)) }.toTypedArray(), noop)
        // Each panel url is paired with its local file path in page order, and the chapter is
        // marked as downloaded.
        ChapterDownloadRepository.setStatusToDownloaded("iron-tide", "3",
            names.mapIndexed { i, name -> arrayOf(image(name), files[i].path) }.toTypedArray(), noop)
        // With the server stopped, the readers below can only show the chapter from the saved
        // files.
        StubServer.stop()
        try {
            settings { putString("panelReaderType", "2") }
            val web = open(chapter)
            // The offline WebView reader holds a single pager page.
            assertEquals(1, pager(web).adapter!!.count)
            val pages = files.map { Uri.fromFile(it).toString() }
            TestSupport.waitUntil { pages.all { html(shown(web)).contains(it) } }
            // Sorting the file URIs by where they appear in the HTML returns them unchanged, so
            // the page order is panel-3, panel-1, panel-4 and not file-name order.
            assertEquals(pages, pages.sortedBy { html(shown(web)).indexOf(it) })

            settings { putString("panelReaderType", "1") }
            val list = shown(open(chapter)).findViewById<ListView>(R.id.view_simple_reader_modern_listview)
            // The offline list has six items; item 0's subtitle marks the chapter as offline, and
            // items 3 to 5 carry the file paths in page order.
            TestSupport.waitUntil { list.adapter.count == 6 }
            assertEquals("OFFLINE CHAPTER", (list.adapter.getItem(0) as PanelInfoOnlyModel).subtitle)
            assertEquals(files.map { it.path }, (3..5).map { (list.adapter.getItem(it) as ChapterDownloadModel).url })

            settings { putString("panelReaderType", "3") }
            val indicator = shown(open(chapter)).findViewById<TextView>(R.id.text_indicator)
            // The offline slider indicator reads "1 / 6".
            TestSupport.waitUntil { indicator.text.toString() == "1 / 6" }

            // Unlike the failure test, opening the downloaded chapter eventually marks chapter "3"
            // of iron-tide as read.
            TestSupport.waitUntil { ChapterAlreadyReadRepository.isAlreadyRead("iron-tide", "3") }
        } finally {
            TestSupport.startServer()
        }
    }
}
