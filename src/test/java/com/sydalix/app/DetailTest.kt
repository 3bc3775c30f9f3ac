package com.sydalix.app

import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.sydalix.app.data.repository.BookmarkRepository
import com.sydalix.app.data.repository.ChapterAlreadyReadRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DetailTest {
    @Before
    fun start() = TestSupport.startServer()

    @After
    fun settle() = TestSupport.settle()


    @Test
    fun tappingAMangaOpensItsDetail() {
        val home = TestSupport.startHome().get()
        val detail = TestSupport.open(home, home.findViewById(R.id.fragment_timeline_gridview), "Iron Tide")
        TestSupport.waitUntil { detail.findViewById<TextView>(R.id.detail_title).text == "Iron Tide" }

        assertEquals("Iron Tide", detail.supportActionBar!!.subtitle)
        val tabs = detail.findViewById<TabLayout>(R.id.tabs_detail)
        val icons = listOf(R.drawable.ic_home_black_24dp, R.drawable.ic_collections_bookmark_black_24dp, R.drawable.ic_mode_comment_black_24dp)
        assertEquals(listOf("MANGA", "CHAPTERS", "DISCUSS"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.text(R.id.tablayout_item_text) })
        assertEquals(icons, (0 until tabs.tabCount).map {
            shadowOf(tabs.getTabAt(it)!!.customView!!.findViewById<ImageView>(R.id.tablayout_item_icon).drawable).createdFromResId
        })
        val page = detail.window.decorView
        assertEquals(listOf("Haruto Kisaragi", "2016", "Action, Adventure, Fantasy", "Ongoing"),
                listOf(R.id.detail_author, R.id.detail_published, R.id.detail_genre, R.id.detail_status).map { page.text(it) })
        assertTrue(page.text(R.id.detail_summary).startsWith("A harbour town"))
        TestSupport.waitUntil { detail.findViewById<ImageView>(R.id.detail_image).drawable != null }
    }

    @Test
    fun bookmarkButtonAddsAndRemoves() {
        val home = TestSupport.startHome().get()
        val detail = TestSupport.open(home, home.findViewById(R.id.fragment_timeline_gridview), "Seventh Orbit")
        val button = detail.findViewById<Button>(R.id.detail_bookmark_btn)
        TestSupport.waitUntil { button.text == "Add to bookmark" }
        button.performClick()
        TestSupport.waitUntil { button.text == "Remove from bookmark" }
        assertTrue(BookmarkRepository.isAlreadyBookmarked("seventh-orbit"))
        button.performClick()
        TestSupport.waitUntil { button.text == "Add to bookmark" }
        assertEquals(0L, BookmarkRepository.getCount())
    }

    @Test
    fun bookmarkTabListsBookmarksWithTheirNewChapterGreyOnceRead() {
        val controller = TestSupport.startHome()
        val home = controller.get()
        val grid = home.findViewById<RecyclerView>(R.id.fragment_bookmark_gridview)
        val empty = home.findViewById<TextView>(R.id.fragment_bookmark_empty)
        TestSupport.waitUntil { empty.visibility == View.VISIBLE }

        BookmarkRepository.toggleData("iron-tide", {})
        BookmarkRepository.toggleData("mountain-post", {})
        ChapterAlreadyReadRepository.insert("iron-tide", "3")
        controller.pause().resume()
        TestSupport.waitUntil { grid.childCount == 2 }
        assertEquals(View.GONE, empty.visibility)
        val label = { title: String ->
            (0 until grid.childCount).map { grid.getChildAt(it) }.single { it.text(R.id.gridview_manga_title) == title }
                .findViewById<TextView>(R.id.gridview_manga_comment_count)
        }
        val grey = 0xFFCCCCCC.toInt()
        assertEquals("New chapter 3", label("Iron Tide").text)
        assertEquals(grey, label("Iron Tide").currentTextColor)
        assertEquals("New chapter 2", label("Mountain Post").text)
        val normal = label("Mountain Post").currentTextColor
        assertTrue(normal != grey)

        // Chapter 3 marked unread in its Chapters tab: back home, the label has its normal colour.
        val detail = TestSupport.open(home, grid, "Iron Tide")
        detail.findViewById<TabLayout>(R.id.tabs_detail).getTabAt(1)!!.view.performClick()
        val list = detail.findViewById<ListView>(R.id.fragment_chapters_listview)
        val row = { (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.text(R.id.fragment_chapters_listview_title) == "Chapter 3: The Gate Keeper" } }
        TestSupport.waitUntil { row() != null }
        row()!!.findViewById<CheckBox>(R.id.fragment_chapters_listview_checkbox).performClick()
        shadowOf(detail).clickMenuItem(R.id.chapter_menu_unread_selected)
        TestSupport.waitUntil { !ChapterAlreadyReadRepository.isAlreadyRead("iron-tide", "3") }
        controller.pause().resume()
        TestSupport.waitUntil { label("Iron Tide").currentTextColor == normal }
    }

    @Test
    fun discussTabLoadsTheMangasCommentsPage() {
        val home = TestSupport.startHome().get()
        val detail = TestSupport.open(home, home.findViewById(R.id.fragment_timeline_gridview), "Paper Lantern Cafe")
        detail.findViewById<TabLayout>(R.id.tabs_detail).getTabAt(2)!!.view.performClick()
        val spinner = { detail.findViewById<View>(R.id.discuss_webview_spinner) }
        TestSupport.waitUntil { spinner()?.visibility == View.VISIBLE }
        val web = detail.findViewById<WebView>(R.id.discuss_webview)
        assertEquals(View.GONE, web.visibility)
        val page = shadowOf(web).lastLoadDataWithBaseURL
        assertEquals("https://discuss.example", page.baseUrl)
        assertTrue(page.data.contains("data-href=\"https://discuss.example?sydalix_id=paper-lantern-cafe\""))

        // The page has loaded: the web view tells its client.
        shadowOf(web).webViewClient.onPageFinished(web, page.baseUrl)
        assertEquals(View.GONE, spinner()!!.visibility)
        assertEquals(View.VISIBLE, web.visibility)
    }
}
