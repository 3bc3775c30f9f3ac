package com.sydalix.app

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.SearchView
import android.widget.Spinner
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.AdView
import com.google.android.material.tabs.TabLayout
import com.sydalix.app.data.repository.ChapterAlreadyReadRepository
import com.sydalix.app.data.repository.MangaRepository
import com.sydalix.app.fragment.fabulous.FabulousFragment
import com.sydalix.app.fragment.home.timeline.TimelineFragment
import com.sydalix.app.util.ScreenOrientation
import com.sydalix.app.util.StackOverflow26177749
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @After
    fun settle() = TestSupport.settle()

    private val context: Context get() = RuntimeEnvironment.getApplication()

    /** Lays the grid out now (as the next frame would) and reads the titles it shows. */
    private fun titles(grid: RecyclerView): List<String> {
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(grid.height, View.MeasureSpec.EXACTLY))
        grid.layout(grid.left, grid.top, grid.right, grid.bottom)
        return (0 until grid.childCount).map { grid.getChildAt(it).text(R.id.gridview_manga_title) }
    }

    private fun serverListShown(grid: RecyclerView) = grid.adapter!!.itemCount == 4 && titles(grid).firstOrNull() == "Iron Tide"

    private fun animate() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Drags the grid down as a user pulls to refresh; the spinner's animation, which would then
     *  call the refresh listener, does not run under Robolectric, so the listener is called here. */
    private fun pull(view: SwipeRefreshLayout) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 10f, 0))
        for (y in listOf(40f, 120f, 240f, 400f)) view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100f, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100f, 400f, 0))
        assertTrue(view.isRefreshing)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(view) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun timelineShowsTheErrorPlaceholderThenTheServerListThenTheStoredRows() {
        StubServer.stop()
        val activity = TestSupport.startHome(waitForList = false).get()
        val tabs = activity.findViewById<TabLayout>(R.id.tabs_main)
        assertEquals(listOf("HOME", "BOOKMARK", "DOWNLOAD", "INFO"), (0 until tabs.tabCount).map {
            val tab = tabs.getTabAt(it)!!.customView!!
            assertNotNull(tab.findViewById<ImageView>(R.id.tablayout_item_icon).drawable)
            tab.text(R.id.tablayout_item_text)
        })
        assertEquals("Manga reader", activity.supportActionBar!!.subtitle)
        assertEquals("Hi, Ana!", activity.findViewById<TextView>(R.id.sayHi).text.toString())

        // The server is down and nothing is stored: the error dialog and placeholder, no top buttons.
        val grid = activity.findViewById<RecyclerView>(R.id.fragment_timeline_gridview)
        val placeholder = activity.findViewById<View>(R.id.fragment_error_placeholder)
        val pager = activity.findViewById<ViewPager>(R.id.viewpager_main)
        val topButtons = activity.findViewById<View>(R.id.topButtonWrapper)
        TestSupport.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(View.VISIBLE, placeholder.visibility)
        pager.apply { currentItem = 1; currentItem = 0 }
        animate()
        assertEquals(View.GONE, topButtons.visibility)

        // Pull to refresh with the server up: its list is stored, then shown, and the placeholder goes.
        TestSupport.startServer()
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh)
        pull(refresh)
        TestSupport.waitUntil { serverListShown(grid) && !refresh.isRefreshing }
        assertEquals(View.GONE, placeholder.visibility)
        val stored = listOf("iron-tide", "paper-lantern-cafe", "seventh-orbit", "mountain-post")
        assertEquals(stored, MangaRepository.getAll(hashMapOf(), ChapterAlreadyReadRepository._noop).map { it.mangaId })
        val first = grid.getChildAt(0)
        assertTrue(first.text(R.id.gridview_manga_time).endsWith("ago"))
        // The cover: Picasso's own drawable replaces the placeholder once the image is loaded.
        TestSupport.waitUntil { animate(); first.findViewById<ImageView>(R.id.gridview_manga_image).drawable.javaClass.simpleName == "PicassoDrawable" }

        // The top buttons follow the tab: hidden on another tab, back on the first one.
        pager.currentItem = 1
        animate()
        assertEquals(View.GONE, topButtons.visibility)
        pager.currentItem = 0
        animate()
        assertEquals(View.VISIBLE, topButtons.visibility)

        // The server down again: the stored rows show, without the placeholder.
        StubServer.stop()
        try {
            val dialogs = ShadowDialog.getShownDialogs().size
            val again = TestSupport.startHome(waitForList = false).get()
            TestSupport.waitUntil { ShadowDialog.getShownDialogs().size > dialogs }
            assertEquals(4, again.findViewById<RecyclerView>(R.id.fragment_timeline_gridview).adapter!!.itemCount)
            assertEquals(View.GONE, again.findViewById<View>(R.id.fragment_error_placeholder).visibility)
        } finally {
            TestSupport.startServer()
        }
    }

    @Test
    fun filterSheetAppliesAndClearsTheFilter() {
        TestSupport.startServer()
        val activity = TestSupport.startHome().get()

        val sheet = openFilter(activity)
        val genre = sheet.findViewById<Spinner>(R.id.ll_input_spinner_genre)
        val status = sheet.findViewById<Spinner>(R.id.ll_input_spinner_status)
        TestSupport.waitUntil { genre.adapter != null }
        assertEquals(listOf("-- ALL --", "Action", "Adventure", "Comedy", "Drama", "Fantasy", "Mystery", "Sci-Fi", "Slice of Life"),
            (0 until genre.adapter.count).map { genre.adapter.getItem(it) })
        assertEquals(listOf("-- ALL --", "Completed", "Hiatus", "Ongoing"), (0 until status.adapter.count).map { status.adapter.getItem(it) })
        sheet.findViewById<SearchView>(R.id.ll_input_search).setQuery("o", false)
        genre.setSelection(2)
        status.setSelection(3)
        sheet.findViewById<Button>(R.id.ll_buttons_apply_filter).performClick()
        TestSupport.waitUntil { activity.supportFragmentManager.findFragmentById(R.id.fragment_timeline_container) != null }
        val filtered = activity.supportFragmentManager.findFragmentById(R.id.fragment_timeline_container)!!.view!!
        val filteredGrid = filtered.findViewById<RecyclerView>(R.id.fragment_timeline_gridview)
        TestSupport.waitUntil { titles(filteredGrid) == listOf("Iron Tide") }
        val filterLine = filtered.findViewById<TextView>(R.id.fragment_timeline_filter_info)
        assertEquals(View.VISIBLE, filterLine.visibility)
        assertEquals(setOf("o", "Adventure", "Ongoing"), filterLine.text.split(" - ").toSet())

        openFilter(activity).findViewById<Button>(R.id.ll_buttons_clear_filter).performClick()
        TestSupport.waitUntil {
            val grid = activity.supportFragmentManager.findFragmentById(R.id.fragment_timeline_container)?.view
                ?.findViewById<RecyclerView>(R.id.fragment_timeline_gridview)
            grid != null && grid !== filteredGrid && serverListShown(grid)
        }
        val prefs = context.getSharedPreferences("SYDALIX_CUCUNGUK", Context.MODE_PRIVATE)
        assertEquals(listOf("", "-- ALL --", "-- ALL --"), listOf("filter_query", "filter_genre", "filter_status").map { prefs.getString(it, null) })
    }

    private fun openFilter(activity: MainActivity): View {
        activity.findViewById<View>(R.id.fab).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<FabulousFragment>().single()
        return sheet.dialog!!.findViewById(R.id.rl_content)
    }

    @Test
    fun mostCommentedShowsTheServersMostCommentedManga() {
        TestSupport.startServer()
        TestSupport.signIn()
        val empty = Robolectric.buildActivity(MostCommentedActivity::class.java).setup().get()
        TestSupport.waitUntil { empty.findViewById<View>(R.id.activity_most_commented_empty).visibility == View.VISIBLE }

        val activity = TestSupport.startHome().get()
        activity.findViewById<Button>(R.id.mostCommentedMangaBtn).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        val mostCommented = Robolectric.buildActivity(MostCommentedActivity::class.java, intent).setup().get()
        val grid = mostCommented.findViewById<RecyclerView>(R.id.activity_most_commented_gridview)
        val expected = listOf("Paper Lantern Cafe" to "342 comments", "Iron Tide" to "128 comments", "Seventh Orbit" to "57 comments")
        TestSupport.waitUntil {
            titles(grid).zip((0 until grid.childCount).map { grid.getChildAt(it).text(R.id.gridview_manga_comment_count) }) == expected
        }
        assertEquals(View.GONE, mostCommented.findViewById<View>(R.id.activity_most_commented_empty).visibility)
    }

    @Test
    fun bannerShowsOnceTheMangaVersionIsCached() {
        TestSupport.startServer()
        val first = TestSupport.startHome().get()
        val grid = first.findViewById<RecyclerView>(R.id.fragment_timeline_gridview)
        assertEquals(View.GONE, first.findViewById<View>(R.id.adView).visibility)

        val again = TestSupport.startHome(waitForList = false).get()
        val banner = again.findViewById<AdView>(R.id.adView)
        TestSupport.waitUntil { banner.visibility == View.VISIBLE }
        grid.getChildAt(0).performClick()
        val detail = Robolectric.buildActivity(DetailActivity::class.java, shadowOf(first).nextStartedActivity).setup().get()
        TestSupport.waitUntil { detail.findViewById<View>(R.id.adViewDetail).visibility == View.VISIBLE }
    }

    @Test
    fun filtersDataNamesOnlyTheValuesThatFilter() {
        val prefs = context.getSharedPreferences("SYDALIX_CUCUNGUK", Context.MODE_PRIVATE)
        val fragment = TimelineFragment()
        fun data(query: String, genre: String, status: String): Pair<Any?, Any?> {
            prefs.edit().putString("filter_query", query).putString("filter_genre", genre).putString("filter_status", status).commit()
            val d = fragment.getFiltersData(context)
            return d["isFiltered"] to d["filterText"]
        }
        assertEquals(false to hashSetOf<String>(), fragment.getFiltersData(context).let { it["isFiltered"] to it["filterText"] })
        assertEquals(false to hashSetOf<String>(), data("   ", "-- ALL --", "-- ALL --"))
        assertEquals(true to hashSetOf("one", "Action"), data("one", "Action", "-- ALL --"))
        assertEquals(true to hashSetOf("Hiatus"), data("", "-- ALL --", "Hiatus"))
        assertEquals(mapOf("filterQuery" to "", "filterGenre" to "-- ALL --", "filterStatus" to "Hiatus"),
            fragment.getFiltersData(context)["filterOptions"])
    }

    @Test
    fun serverAddressesGetEachValueEncodedOnce() {
        assertEquals("http://h/api/info?x=1&v=1.0+beta&u=Zo%C3%AB&",
            StackOverflow26177749.appendUri("http://h/api/info?x=1", linkedMapOf("v" to "1.0 beta", "u" to "Zo\u00eb")))
    }

    @Test
    fun gridSpanSizeFollowsTheStyleAndTheRotation() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val expected = mapOf("1" to (2 to 3), "2" to (2 to 4), "3" to (3 to 4), "4" to (3 to 5),
            "5" to (4 to 5), "6" to (1 to 2), "9" to (2 to 3))
        for ((style, spans) in expected) {
            prefs.edit().putString("gridStyleType", style).commit()
            for ((rotation, span) in listOf(Surface.ROTATION_0 to spans.first, Surface.ROTATION_90 to spans.second,
                    Surface.ROTATION_180 to spans.first, Surface.ROTATION_270 to spans.second)) {
                shadowOf(display).setRotation(rotation)
                assertEquals("style $style rotation $rotation", span, ScreenOrientation.getGridSpanSize(context))
            }
        }
    }
}
