package com.sydalix.app

import android.Manifest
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
import com.squareup.picasso.PicassoProvider
import com.sydalix.app.data.repository.ChapterAlreadyReadRepository
import com.sydalix.app.data.repository.ChapterDownloadRepository
import com.sydalix.app.data.repository.ChapterRepository
import com.sydalix.app.service.DownloadService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.StubServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val running = HashMap<String, Service>()
    private val noop = ChapterAlreadyReadRepository._noop

    @Before
    fun start() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        TestSupport.startServer()
    }

    private fun startHome(): ActivityController<MainActivity> {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        val grid = home.get().findViewById<RecyclerView>(R.id.fragment_timeline_gridview)
        TestSupport.waitUntil { grid.adapter!!.itemCount == 4 && grid.childCount > 0 }
        return home
    }

    /** Taps the card titled [title] in [grid] and starts the activity it asks for. */
    private fun open(home: MainActivity, grid: RecyclerView, title: String): DetailActivity {
        TestSupport.waitUntil { (0 until grid.childCount).any { grid.getChildAt(it).text(R.id.gridview_manga_title) == title } }
        (0 until grid.childCount).map { grid.getChildAt(it) }.first { it.text(R.id.gridview_manga_title) == title }.performClick()
        return Robolectric.buildActivity(DetailActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun chaptersTab(detail: DetailActivity) = detail.findViewById<TabLayout>(R.id.tabs_detail).getTabAt(1)!!.view.performClick()

    /** The chapter rows of the detail's Chapters tab, by title. */
    private fun rows(detail: DetailActivity): Map<String, View> {
        val list = detail.findViewById<ListView>(R.id.fragment_chapters_listview)
        return (0 until list.childCount).map { list.getChildAt(it) }.associateBy { it.text(R.id.fragment_chapters_listview_title) }
    }

    private fun marker(row: View?, id: Int) = row?.findViewById<View>(id)?.visibility == View.VISIBLE

    /**
     * Runs the services the app started, one instance per class and each later start handed to it,
     * while the main looper's delays pass, until [condition] holds.
     */
    private fun runServicesUntil(condition: () -> Boolean) {
        TestSupport.waitUntil(60000) {
            while (true) {
                val intent = shadowOf(app).nextStartedService ?: break
                running.getOrPut(intent.component!!.className) {
                    Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create().get()
                }.onStartCommand(intent, 0, 1)
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            condition()
        }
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
        val home = startHome().get()
        val detail = open(home, home.findViewById(R.id.fragment_timeline_gridview), "Iron Tide")
        chaptersTab(detail)
        val titles = listOf("Chapter 1: The Rusted Key", "Chapter 2: Low Water", "Chapter 3: The Gate Keeper")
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
    fun downloadSelectedChapterIntoTheAppsFiles() {
        val fileDownloader = Robolectric.buildService(FileDownloadService.SeparateProcessService::class.java).create().get()
        running[FileDownloadService.SeparateProcessService::class.java.name] = fileDownloader
        shadowOf(app).setComponentNameAndServiceForBindService(
                ComponentName(app, FileDownloadService.SeparateProcessService::class.java),
                fileDownloader.onBind(Intent(app, FileDownloadService.SeparateProcessService::class.java)))
        // A panel that the server does not have: its download fails.
        ChapterDownloadRepository.setStatusToDownloading("iron-tide", "3",
                arrayOf(hashMapOf("id" to "x", "url" to StubServer.BASE_URL + "/images/missing.png")), noop)

        val home = startHome().get()
        val detail = open(home, home.findViewById(R.id.fragment_timeline_gridview), "Iron Tide")
        val chapter2 = "Chapter 2: Low Water"
        chaptersTab(detail)
        TestSupport.waitUntil { rows(detail).size == 3 }
        rows(detail)[chapter2]!!.findViewById<CheckBox>(R.id.fragment_chapters_listview_checkbox).performClick()
        shadowOf(detail).clickMenuItem(R.id.chapter_menu_download_selected)
        TestSupport.waitUntil { ChapterDownloadRepository.isPanelPending("iron-tide", "2", noop) }

        runServicesUntil {
            marker(rows(detail)[chapter2], R.id.fragment_chapters_listview_offline_status_downloaded) &&
                    marker(rows(detail)["Chapter 3: The Gate Keeper"], R.id.fragment_chapters_listview_offline_status_failure)
        }
        val files = File(app.filesDir, "sydalix/iron-tide/2").listFiles()!!.map { it.readBytes().toList() }.toSet()
        val panels = listOf("panel-2.png", "panel-4.png").map { javaClass.getResource("/server/images/$it")!!.readBytes().toList() }.toSet()
        assertEquals(panels, files)
        assertTrue(ChapterDownloadRepository.isChapterAlreadyDownloaded("iron-tide", "2", noop))

        rows(detail)[chapter2]!!.findViewById<CheckBox>(R.id.fragment_chapters_listview_checkbox).isChecked = true
        shadowOf(detail).clickMenuItem(R.id.chapter_menu_remove_selected)
        TestSupport.waitUntil { ChapterDownloadRepository.getCount("iron-tide", "2", noop) == 0L }
        TestSupport.waitUntil { !marker(rows(detail)[chapter2], R.id.fragment_chapters_listview_offline_status_downloaded) }

        shadowOf(app).clearStartedServices()
        shadowOf(detail).clickMenuItem(R.id.chapter_menu_download_all)
        TestSupport.waitUntil { (1..3).all { ChapterDownloadRepository.isPanelPending("iron-tide", "$it", noop) } }
        assertEquals(DownloadService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun downloadTabOpensOfflineDetailWithDownloadedChapters() {
        val controller = startHome()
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

        val detail = open(home, grid, "Seventh Orbit")
        assertTrue(detail.intent.getBooleanExtra(DetailActivity.INTENT_OFFLINE_ONLY, false))
        TestSupport.waitUntil { ChapterRepository.getCount("seventh-orbit") == 2L }
        TestSupport.waitUntil { rows(detail).keys == setOf("Chapter 2: Dead Reckoning") }
    }
}
