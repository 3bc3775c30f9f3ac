/*
 * Robolectric tests for the home screen's fourth tab, which lists info items, and for the settings
 * screen opened from the home menu. The first test stops the stub server, saves an InfoModel row,
 * and restarts the server to check what the tab shows and which link a tapped card opens. The
 * second test changes preferences one at a time and checks which changes finish the settings
 * activity and start a fresh MainActivity. Each test reads the stub server, the stored rows and
 * the default shared preferences, so TestSupport.settle runs after every one.
 */
package com.sydalix.app

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.ViewPager
import com.sydalix.app.data.model.InfoModel
import com.sydalix.app.data.repository.InfoRepository
import com.sydalix.app.fragment.home.info.InfoFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class InfoSettingsTest {
    /**
     * JUnit runs this after every test in the class, including one that fails.
     */
    @After
    fun settle() = TestSupport.settle()


    /**
     * waitForList is false here because the first test calls this while the stub server is
     * stopped.
     */
    private fun startMain() = TestSupport.startHome(waitForList = false).get()

    /** Opens the fourth tab and lays its list out now, as the next frame would. */
    private fun infoTab(activity: MainActivity): View {
        // Index 3 is the fourth page; idling the main looper lets the pager attach that page's
        // fragment before it is looked up.
        activity.findViewById<ViewPager>(R.id.viewpager_main).currentItem = 3
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails the test if no InfoFragment is attached or more than one is.
        return activity.supportFragmentManager.fragments.filterIsInstance<InfoFragment>().single().view!!
    }

    private fun rows(tab: View): List<View> {
        val list = tab.findViewById<ListView>(R.id.fragment_info_listview)
        // The list is measured at its current exact size and laid out in place, so it builds its
        // row views now; childCount only counts rows that have views.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.right, list.bottom)
        // Only rows with views are returned, so a count of 3 means three rows fit the list's
        // current height.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Dismissed dialogs stay in the shown-dialogs list, so isShowing picks out the ones still on
     * screen.
     */
    private fun errorDialogShown() = ShadowDialog.getShownDialogs().any { it.isShowing }

    /**
     * Clearing the dialogs lets the next errorDialogShown wait match only a dialog raised after
     * this point.
     */
    private fun dismissDialogs() = ShadowDialog.getShownDialogs().forEach { it.dismiss() }

    @Test
    fun infoTabShowsTheDatabaseThenTheServerItems() {
        // The try/finally restarts the server even if an assertion fails, so the last part of this
        // test and later tests have it.
        StubServer.stop()
        try {
            // Server down, no rows: the error dialog and the error placeholder.
            var activity = startMain()
            // The home screen's own load fails first; its dialog is closed so the tab's failure
            // can be told apart.
            TestSupport.waitUntil { errorDialogShown() }
            dismissDialogs()
            var tab = infoTab(activity)
            // Opening the tab raises a second error dialog, this time from the tab's own load.
            TestSupport.waitUntil { errorDialogShown() }
            assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.fragment_error_placeholder).visibility)

            // Server down, a stored row: it shows, without the placeholder; its link gets http://.
            InfoModel(id = "9", url = "example.com/news", coverImage = "${StubServer.BASE_URL}/images/info-1.png", title = "Local news", description = "Kept").save()
            // Old dialogs are closed before a fresh MainActivity loads the stored row.
            dismissDialogs()
            activity = startMain()
            TestSupport.waitUntil { errorDialogShown() }
            dismissDialogs()
            tab = infoTab(activity)
            TestSupport.waitUntil { errorDialogShown() }
            // With the server down, the saved row is the only one, so the list holds exactly its
            // title.
            assertEquals(listOf("Local news"), rows(tab).map { it.text(R.id.fragment_info_listview_title) })
            assertEquals(View.GONE, tab.findViewById<View>(R.id.fragment_error_placeholder).visibility)
            rows(tab)[0].findViewById<View>(R.id.fragment_info_listview_card).performClick()
            val browse = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, browse.action)
            assertEquals("http://example.com/news", browse.dataString)
        } finally {
            // This runs even after a failure, so the steps below start with the server up.
            TestSupport.startServer()
        }

        // Server up: its items replace the stored row, are stored, and show with cover, title and description.
        val activity = startMain()
        val tab = infoTab(activity)
        // The server's three items have to arrive before rows are read; rows re-lays out the list
        // on each poll.
        TestSupport.waitUntil { rows(tab).size == 3 }
        // The stored ids become "1", "2", "3", so the row saved with id "9" is gone from the
        // repository.
        assertEquals(listOf("1", "2", "3"), InfoRepository.getAll().map { it.id })
        val first = rows(tab)[0]
        assertEquals("Iron Tide chapter 3 is out", first.text(R.id.fragment_info_listview_title))
        assertTrue(first.text(R.id.fragment_info_listview_description).startsWith("The third chapter"))
        // The cover loads in the background; each poll advances the main looper by 100 ms until
        // the image view holds a PicassoDrawable.
        TestSupport.waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            first.findViewById<ImageView>(R.id.fragment_info_listview_image).drawable.javaClass.simpleName == "PicassoDrawable"
        }
        first.findViewById<View>(R.id.fragment_info_listview_card).performClick()
        // The card opens the item's link from the server, not a link built from the stored row.
        assertEquals("https://discuss.example?sydalix_id=iron-tide", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun settingsRestartTheHomeScreenForGridAndAds() {
        // The server is started explicitly because the previous test may leave it stopped.
        TestSupport.startServer()
        val main = TestSupport.startHome().get()
        shadowOf(main).clickMenuItem(R.id.home_menu_settings_selected)
        val settings = Robolectric.buildActivity(UserPreferencesActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The preference fragment is found by its tag, so the test can set values as a user would.
        val screen = settings.supportFragmentManager.findFragmentByTag(UserPreferencesActivity.UserPreferencesFragment.TAG) as PreferenceFragmentCompat

        // Opening the screen stores its defaults without counting them as changes.
        assertFalse(settings.isFinishing)
        // Clearing the queue means every later nextStartedActivity check sees only activities
        // started by the changes below.
        shadowOf(settings).clearNextStartedActivities()

        // A reader setting is only stored; ReaderActivity reads it when the next chapter opens.
        screen.findPreference<ListPreference>("panelReaderType")!!.value = "1"
        // Nothing is started for this key, and the next line shows the value was still written to
        // the default preferences.
        assertNull(shadowOf(settings).nextStartedActivity)
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(settings).getString("panelReaderType", null))

        // The grid style value "4" finishes the settings screen and starts a MainActivity whose
        // timeline uses 3 spans.
        screen.findPreference<ListPreference>("gridStyleType")!!.value = "4"
        assertTrue(settings.isFinishing)
        val restarted = Robolectric.buildActivity(MainActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        val grid = restarted.findViewById<RecyclerView>(R.id.fragment_timeline_gridview)
        assertEquals(3, (grid.layoutManager as StaggeredGridLayoutManager).spanCount)
        // The ad view becomes visible only after its load, so the test polls for it.
        TestSupport.waitUntil { restarted.findViewById<View>(R.id.adView).visibility == View.VISIBLE }

        // Turning on disableNewAds starts another MainActivity; its grid fills to 4 items and its
        // ad view stays GONE.
        screen.findPreference<CheckBoxPreference>("disableNewAds")!!.isChecked = true
        val noAds = Robolectric.buildActivity(MainActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        TestSupport.waitUntil { noAds.findViewById<RecyclerView>(R.id.fragment_timeline_gridview).adapter!!.itemCount == 4 }
        assertEquals(View.GONE, noAds.findViewById<View>(R.id.adView).visibility)

        screen.findPreference<CheckBoxPreference>("enableAggressiveAds")!!.isChecked = true
        // enableAggressiveAds also starts MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)

        // Recreated, as on rotation: the screen comes back once.
        val rotated = Robolectric.buildActivity(UserPreferencesActivity::class.java).setup().recreate()
        assertEquals(1, rotated.get().supportFragmentManager.fragments.size)
    }
}
