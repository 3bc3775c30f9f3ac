package com.sydalix.app

import android.app.ActivityManager
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.liulishuo.filedownloader.services.FileDownloadService
import com.sydalix.app.data.repository.ChapterAlreadyReadRepository
import com.sydalix.app.data.repository.ChapterDownloadRepository
import com.sydalix.app.data.repository.ChapterRepository
import com.sydalix.app.service.DownloadService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val running = HashMap<String, Service>()
    private val noop = ChapterAlreadyReadRepository._noop

    private val titles = listOf("Chapter 1: The Rusted Key", "Chapter 2: Low Water", "Chapter 3: The Gate Keeper")

    @Before
    fun start() = TestSupport.startServer()

    @After
    fun settle() = TestSupport.settle()

    private fun chaptersTab(detail: DetailActivity) = detail.findViewById<TabLayout>(R.id.tabs_detail).getTabAt(1)!!.view.performClick()

    /** The chapter rows of the detail's Chapters tab, by title. */
    private fun rows(detail: DetailActivity): Map<String, View> {
        val list = detail.findViewById<ListView>(R.id.fragment_chapters_listview)
        return (0 until list.childCount).map { list.getChildAt(it) }.associateBy { it.text(R.id.fragment_chapters_listview_title) }
    }

    private fun marker(row: View?, id: Int) = row?.findViewById<View>(id)?.visibility == View.VISIBLE

    private fun downloaded(detail: DetailActivity, chapter: Int) =
            marker(rows(detail)[titles[chapter - 1]], R.id.fragment_chapters_listview_offline_status_downloaded)

    private fun tick(detail: DetailActivity, chapter: Int, checked: Boolean) {
        rows(detail)[titles[chapter - 1]]!!.findViewById<CheckBox>(R.id.fragment_chapters_listview_checkbox).isChecked = checked
    }

    /**
     * Runs the services the app starts, one instance per class that later starts are handed to, and
     * stops those it stops, while the main looper's delays pass, until [condition] holds. The
     * activity manager lists the running ones, as Android's does.
     */
    private fun runServicesUntil(condition: () -> Boolean) {
        TestSupport.waitUntil(90000) {
            while (true) {
                val intent = shadowOf(app).nextStoppedService ?: break
                running.remove(intent.component!!.className)?.onDestroy()
            }
            while (true) {
                val intent = shadowOf(app).nextStartedService ?: break
                running.getOrPut(intent.component!!.className) {
                    Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create().get()
                }.onStartCommand(intent, 0, 1)
            }
            shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(running.keys.map {
                ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, it) }
            })
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            condition()
        }
    }

    /** Chapter [number] of Iron Tide has one downloaded row and one file for each of [panels], read in their order. */
    private fun assertDownloaded(number: Int, vararg panels: String) {
        assertEquals(panels.size, File(app.filesDir, "sydalix/iron-tide/$number").listFiles()!!.size)
        assertEquals(panels.size.toLong(), ChapterDownloadRepository.getCount("iron-tide", "$number", noop))
        assertTrue(ChapterDownloadRepository.isChapterAlreadyDownloaded("iron-tide", "$number", noop))
        val panelOf = (1..4).associateBy({ javaClass.getResource("/server/images/panel-$it.png")!!.readBytes().toList() }, { "panel-$it.png" })
        assertEquals(panels.toList(),
                ChapterDownloadRepository.getAllByMangaIdAndChapterNumber("iron-tide", "$number", noop).map { panelOf[File(it.url!!).readBytes().toList()] })
    }

    @Test
    fun chaptersTabListsChaptersWithTheirMarks() {
        ChapterAlreadyReadRepository.insert("iron-tide", "1")
        ChapterAlreadyReadRepository.insert("iron-tide", "3")
        ChapterDownloadRepository.setStatusToDownloading("iron-tide", "1", arrayOf(hashMapOf("id" to "1", "url" to "u1")), noop)
        ChapterDownloadRepository.setStatusToDownloaded("iron-tide", "1", arrayOf(arrayOf("u1", "f1")), noop)
        ChapterDownloadRepository.setStatusToDownloading("iron-tide", "2", arrayOf(hashMapOf("id" to "2", "url" to "u2")), noop)
        ChapterDownloadRepository.setStatusToDownloading("iron-tide", "3", arrayOf(hashMapOf("id" to "3", "url" to "u3")), noop)
        ChapterDownloadRepository.setStatusToFailure("iron-tide", "3", arrayOf("u3"), noop)
        val home = TestSupport.startHome().get()
        val detail = TestSupport.open(home, home.findViewById(R.id.fragment_timeline_gridview), "Iron Tide")
        chaptersTab(detail)
        TestSupport.waitUntil { rows(detail).keys == titles.toSet() }
        assertEquals(3, ChapterRepository.getAll("iron-tide").size)

        val list = detail.findViewById<ListView>(R.id.fragment_chapters_listview)
        val order = { (0 until list.childCount).map { list.getChildAt(it).text(R.id.fragment_chapters_listview_title) } }
        assertEquals(titles, order())
        val row = rows(detail)
        assertTrue(row.values.all { it.text(R.id.fragment_chapters_listview_time).endsWith("ago") })
        val primary = ContextCompat.getColor(app, R.color.colorPrimary)
        assertEquals(listOf(Color.LTGRAY, primary, Color.LTGRAY),
                titles.map { row[it]!!.findViewById<TextView>(R.id.fragment_chapters_listview_title).currentTextColor })
        assertEquals(listOf(true, false, false), titles.map { marker(row[it], R.id.fragment_chapters_listview_offline_status_downloaded) })
        assertEquals(listOf(false, true, false), titles.map { marker(row[it], R.id.fragment_chapters_listview_offline_status_downloading) })
        assertEquals(listOf(false, false, true), titles.map { marker(row[it], R.id.fragment_chapters_listview_offline_status_failure) })

        shadowOf(detail).clickMenuItem(R.id.chapter_menu_toggle_order)
        TestSupport.waitUntil { order() == titles.reversed() }

        rows(detail)[titles[0]]!!.findViewById<CheckBox>(R.id.fragment_chapters_listview_checkbox).performClick()
        shadowOf(detail).clickMenuItem(R.id.chapter_menu_unread_selected)
        TestSupport.waitUntil { !ChapterAlreadyReadRepository.isAlreadyRead("iron-tide", "1") }
        TestSupport.waitUntil { rows(detail)[titles[0]]?.findViewById<TextView>(R.id.fragment_chapters_listview_title)?.currentTextColor == primary }
        assertTrue(ChapterAlreadyReadRepository.isAlreadyRead("iron-tide", "3"))
    }

    @Test
    fun downloadSelectedChaptersThenAllIntoTheAppsFiles() {
        // FileDownloader's own service, bound the way Android binds it.
        val fileDownloader = Robolectric.buildService(FileDownloadService.SeparateProcessService::class.java).create().get()
        running[FileDownloadService.SeparateProcessService::class.java.name] = fileDownloader
        shadowOf(app).setComponentNameAndServiceForBindService(
                ComponentName(app, FileDownloadService.SeparateProcessService::class.java),
                fileDownloader.onBind(Intent(app, FileDownloadService.SeparateProcessService::class.java)))
        // A panel that the server does not have: its download fails.
        ChapterDownloadRepository.setStatusToDownloading("iron-tide", "3",
                arrayOf(hashMapOf("id" to "x", "url" to StubServer.BASE_URL + "/images/missing.png")), noop)

        val home = TestSupport.startHome().get()
        // Home has started the download service; it runs before the user's first tap.
        runServicesUntil { running.containsKey(DownloadService::class.java.name) }
        val detail = TestSupport.open(home, home.findViewById(R.id.fragment_timeline_gridview), "Iron Tide")
        chaptersTab(detail)
        TestSupport.waitUntil { rows(detail).size == 3 }
        tick(detail, 1, true)
        tick(detail, 2, true)
        shadowOf(detail).clickMenuItem(R.id.chapter_menu_download_selected)
        runServicesUntil {
            downloaded(detail, 1) && downloaded(detail, 2) &&
                    marker(rows(detail)[titles[2]], R.id.fragment_chapters_listview_offline_status_failure)
        }
        assertDownloaded(1, "panel-1.png", "panel-2.png", "panel-3.png")
        assertDownloaded(2, "panel-2.png", "panel-4.png")

        // Download all: the third chapter follows, and the two downloaded are not fetched again.
        shadowOf(detail).clickMenuItem(R.id.chapter_menu_download_all)
        runServicesUntil { downloaded(detail, 3) && (1..3).none { ChapterDownloadRepository.isPanelPending("iron-tide", "$it", noop) } }
        assertDownloaded(1, "panel-1.png", "panel-2.png", "panel-3.png")
        assertDownloaded(2, "panel-2.png", "panel-4.png")
        assertDownloaded(3, "panel-3.png", "panel-1.png", "panel-4.png")

        tick(detail, 1, false)
        tick(detail, 2, true)
        shadowOf(detail).clickMenuItem(R.id.chapter_menu_remove_selected)
        TestSupport.waitUntil { ChapterDownloadRepository.getCount("iron-tide", "2", noop) == 0L }
        TestSupport.waitUntil { !downloaded(detail, 2) }
        assertTrue(downloaded(detail, 1))
    }

    @Test
    fun downloadTabOpensOfflineDetailWithDownloadedChapters() {
        val controller = TestSupport.startHome()
        val home = controller.get()
        home.findViewById<TabLayout>(R.id.tabs_main).getTabAt(2)!!.view.performClick()
        val empty = { home.findViewById<TextView>(R.id.fragment_download_empty) }
        TestSupport.waitUntil { empty()?.visibility == View.VISIBLE }

        ChapterDownloadRepository.setStatusToDownloading("seventh-orbit", "2", arrayOf(hashMapOf("id" to "1", "url" to "u")), noop)
        ChapterDownloadRepository.setStatusToDownloaded("seventh-orbit", "2", arrayOf(arrayOf("u", "f")), noop)
        controller.pause().resume()
        val grid = home.findViewById<RecyclerView>(R.id.fragment_download_gridview)
        TestSupport.waitUntil { grid.childCount == 1 }
        assertEquals(View.GONE, empty()!!.visibility)

        val detail = TestSupport.open(home, grid, "Seventh Orbit")
        assertTrue(detail.intent.getBooleanExtra(DetailActivity.INTENT_OFFLINE_ONLY, false))
        TestSupport.waitUntil { ChapterRepository.getCount("seventh-orbit") == 2L }
        TestSupport.waitUntil { rows(detail).keys == setOf("Chapter 2: Dead Reckoning") }
    }
}
