package com.sydalix.app

import android.Manifest
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.squareup.picasso.PicassoProvider
import com.sydalix.app.data.repository.BookmarkRepository
import com.sydalix.app.data.repository.ChapterAlreadyReadRepository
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

@RunWith(RobolectricTestRunner::class)
class DetailTest {
    /** Android creates the app's declared providers at start; Robolectric only on demand. */
    @Before
    fun startPicasso() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    private fun startHome(): ActivityController<MainActivity> {
        TestSupport.startServer()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        val grid = home.get().findViewById<RecyclerView>(R.id.fragment_timeline_gridview)
        TestSupport.waitUntil { grid.adapter!!.itemCount == 4 && grid.childCount > 0 }
        return home
    }

    /** Taps the grid card titled [title] and starts the activity it asks for. */
    private fun open(home: MainActivity, grid: RecyclerView, title: String): DetailActivity {
        TestSupport.waitUntil { (0 until grid.childCount).any { grid.getChildAt(it).title() == title } }
        (0 until grid.childCount).map { grid.getChildAt(it) }.first { it.title() == title }.performClick()
        return Robolectric.buildActivity(DetailActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    private fun View.title() = findViewById<TextView>(R.id.gridview_manga_title).text.toString()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun tappingAMangaOpensItsDetail() {
        val home = startHome().get()
        val detail = open(home, home.findViewById(R.id.fragment_timeline_gridview), "Iron Tide")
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
        val home = startHome().get()
        val detail = open(home, home.findViewById(R.id.fragment_timeline_gridview), "Seventh Orbit")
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
    fun bookmarkTabListsBookmarksWithTheirNewChapter() {
        val controller = startHome()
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
        val labels = (0 until 2).map { grid.getChildAt(it) }.associate {
            it.title() to it.findViewById<TextView>(R.id.gridview_manga_comment_count)
        }
        assertEquals("New chapter 3", labels["Iron Tide"]!!.text)
        assertEquals(0xFFCCCCCC.toInt(), labels["Iron Tide"]!!.currentTextColor)
        assertEquals("New chapter 2", labels["Mountain Post"]!!.text)
        assertTrue(labels["Mountain Post"]!!.currentTextColor != 0xFFCCCCCC.toInt())

        val detail = open(home, grid, "Mountain Post")
        TestSupport.waitUntil { detail.findViewById<TextView>(R.id.detail_title).text == "Mountain Post" }
    }

    @Test
    fun discussTabLoadsTheMangasCommentsPage() {
        val home = startHome().get()
        val detail = open(home, home.findViewById(R.id.fragment_timeline_gridview), "Paper Lantern Cafe")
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
