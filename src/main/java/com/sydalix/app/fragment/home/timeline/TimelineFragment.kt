/*
 * Shows manga in a staggered grid, filling it first from a local repository filtered by saved
 * preferences and then from a remote fetch, whose results replace the grid only when no filter is
 * set. On the first resume, doSyncData runs doLoadLocalDB on a background thread. The repository's
 * onFinished callback then chains into doFetchRemoteDB, whose callbacks update the shared
 * mangaData list on the UI thread. Three flags gate new loads and hide the centre spinner during
 * pull refresh. A scroll state saved in onPause makes later resumes restore the position instead
 * of reloading.
 */
package com.sydalix.app.fragment.home.timeline

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.github.kittinunf.fuel.core.FuelError
import com.google.firebase.auth.FirebaseAuth
import com.sydalix.app.DetailActivity
import com.sydalix.app.R
import com.sydalix.app.SignInActivity
import com.sydalix.app.UserPreferencesActivity
import com.sydalix.app.data.model.MangaModel
import com.sydalix.app.data.remote.MangaRemote
import com.sydalix.app.data.remote.slead.IRemoteStateCallback
import com.sydalix.app.data.repository.MangaRepository
import com.sydalix.app.data.repository.slead.IRepositoryStateCallback
import com.sydalix.app.fragment.BaseFragment
import com.sydalix.app.helper.WrapContentStaggeredGridLayoutManager
import com.sydalix.app.util.ScreenOrientation
import com.sydalix.app.util.SharedPreferenceHelper

import libs.mjn.prettydialog.PrettyDialog
import libs.mjn.prettydialog.PrettyDialogCallback

import lumenghz.com.pullrefresh.PullToRefreshView

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.runOnUiThread

class TimelineFragment : BaseFragment() {

    /**
     * Set when the repository reports it has finished; while true, doSyncData does not start
     * another load. onCreate, onStart and each pull refresh reset it so those paths can load
     * again.
     */
    private var isAlreadyLoadedFromLocalDB: Boolean = false
    /**
     * Set before the background load starts and cleared in the repository's onFinished; doSyncData
     * checks it so a second local load is not started while one is running.
     */
    private var isStillLoadingFromLocalDB: Boolean = false
    /**
     * True during a pull-refresh cycle; setSpinnerVisibility then keeps the centre spinner hidden,
     * leaving the pull view's refreshing state as the only progress shown.
     */
    private var isPullToRefreshActive: Boolean = false

    /**
     * Captured in onPause; once non-null, onResume restores the scroll position and skips syncing.
     */
    private var recyclerViewState: Parcelable? = null
    private lateinit var filterInfo: TextView
    private lateinit var inflatedView: View
    private lateinit var mPullToRefreshView: PullToRefreshView
    /**
     * The adapter holds this list by reference, so each replacement clears and refills it on the
     * UI thread and then calls notifyDataSetChanged.
     */
    val mangaData = ArrayList<MangaModel>()
    private lateinit var mangaGridView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isAlreadyLoadedFromLocalDB = false
        isPullToRefreshActive = false
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        inflatedView = inflater.inflate(R.layout.fragment_timeline, container, false)

        val gridSpanSize = ScreenOrientation.getGridSpanSize(activity!!.applicationContext)
        filterInfo = inflatedView.findViewById(R.id.fragment_timeline_filter_info)
        mangaGridView = inflatedView.findViewById(R.id.fragment_timeline_gridview)
        mangaGridView.layoutManager = WrapContentStaggeredGridLayoutManager(gridSpanSize, StaggeredGridLayoutManager.VERTICAL)
        // A tapped item opens its detail screen with the item's model.
        mangaGridView.adapter = TimelineAdapterGridView(mangaData) { mangaModel ->
            startActivity(DetailActivity.newIntent(activity!!.applicationContext, mangaModel))
        }
        mPullToRefreshView = inflatedView.findViewById(R.id.pull_to_refresh)
        // Clearing the loaded flag lets doSyncData start a fresh local load, and marking refresh
        // active keeps the centre spinner hidden for that cycle.
        mPullToRefreshView.setOnRefreshListener(object : PullToRefreshView.OnRefreshListener {
            override fun onRefresh() {
                isAlreadyLoadedFromLocalDB = false
                isPullToRefreshActive = true
                doSyncData()
            }
        })

        return inflatedView
    }

    override fun onStart() {
        super.onStart()
        // Resetting here lets the next doSyncData call load again; onResume calls it only when no
        // scroll state was saved.
        isAlreadyLoadedFromLocalDB = false
        isPullToRefreshActive = false
    }

    override fun onPause() {
        super.onPause()
        // Saved so that returning to the fragment restores the scroll position instead of
        // reloading the data.
        recyclerViewState = mangaGridView.layoutManager!!.onSaveInstanceState()
    }

    override fun onResume() {
        super.onResume()
        // The first resume has no saved state and triggers the initial sync; later resumes only
        // restore the scroll position.
        if (recyclerViewState != null) {
            mangaGridView.layoutManager!!.onRestoreInstanceState(recyclerViewState)
        } else {
            doSyncData()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.home_menu_logout_selected -> {
            // The sign-in screen is started before the Firebase session is signed out.
            startActivity(SignInActivity.getLaunchIntent(activity!!.applicationContext))
            FirebaseAuth.getInstance().signOut()
            true
        }
        R.id.home_menu_settings_selected -> {
            startActivity(UserPreferencesActivity.newIntent(activity!!.applicationContext))
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.home_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    private fun doSyncData() {
        // A pull refresh that arrives while a load is still running takes the else branch, which
        // stops the refresh indicator at once and leaves the running load to finish.
        if (!isStillLoadingFromLocalDB && !isAlreadyLoadedFromLocalDB) {
            doLoadLocalDB(activity)
        } else {
            // Local data is already loaded or still loading, and the remote fetch follows it,
            // so there is nothing to reload here
            showFilterInfo()
            mPullToRefreshView.isRefreshing = false
            isPullToRefreshActive = false
        }
    }

    fun showFilterInfo() {
        activity?.runOnUiThread {
            val filterData = getFiltersData(activity)
            // getFiltersData always stores a Boolean under this key, so the cast holds.
            if (filterData["isFiltered"] as Boolean) {
                var filterText = hashSetOf<String>()
                if (filterData.containsKey("filterText") && filterData["filterText"] is HashSet<*>) {
                    filterText = filterData["filterText"] as HashSet<String>
                }
                // For example, query "one" and genre "Action" with status left at its default give
                // "one" and "Action" joined by " - ", in HashSet iteration order.
                filterInfo.text = filterText.joinToString(" - ")
                filterInfo.visibility = View.VISIBLE
            } else {
                filterInfo.visibility = View.GONE
            }
        }
    }

    fun getFiltersData(mContext: Context?): HashMap<String, Any> {
        // The defaults, an empty query and "-- ALL --" for genre and status, mean that field is
        // not filtered.
        val filterQuery = SharedPreferenceHelper.getSharedPreferenceString(mContext!!.applicationContext, "filter_query", "")
        val filterGenre = SharedPreferenceHelper.getSharedPreferenceString(mContext.applicationContext, "filter_genre", "-- ALL --")
        val filterStatus = SharedPreferenceHelper.getSharedPreferenceString(mContext.applicationContext, "filter_status", "-- ALL --")
        val filterOptions = hashMapOf(
                "filterQuery" to filterQuery,
                "filterGenre" to filterGenre,
                "filterStatus" to filterStatus
        )
        val filterText = hashSetOf<String>()
        var isFiltered = false

        // A query made only of whitespace counts as no filter.
        if (filterQuery.isNotBlank() && filterQuery.isNotEmpty()) {
            isFiltered = true
            filterText.add(filterQuery)
        }

        if (filterGenre != "-- ALL --") {
            isFiltered = true
            filterText.add(filterGenre)
        }

        if (filterStatus != "-- ALL --") {
            isFiltered = true
            filterText.add(filterStatus)
        }

        // filterOptions carries all three raw values for the repository, while filterText holds
        // only the non-default ones for the label.
        return hashMapOf(
                "filterOptions" to filterOptions,
                "isFiltered" to isFiltered,
                "filterText" to filterText
        )
    }

    private fun doLoadLocalDB(mContext: Context?) {
        // Set on the calling thread before the background work starts, so a doSyncData call in
        // between sees a load in progress.
        isStillLoadingFromLocalDB = true
        doAsync {
            val filterData = getFiltersData(mContext)
            // If the cast fails, an empty map is passed and the repository gets no filter options.
            val filterOptions = filterData["filterOptions"] as? HashMap<String, String> ?: HashMap()
            // The returned list fills the grid below, and onFinished starts the remote fetch using
            // the isFiltered value read at the start of this load.
            val mangas = MangaRepository.getAll(filterOptions, object : IRepositoryStateCallback {
                override fun onStart() {
                    mContext!!.applicationContext.runOnUiThread { setSpinnerVisibility(true) }
                }

                override fun onFinished() {
                    isAlreadyLoadedFromLocalDB = true
                    isStillLoadingFromLocalDB = false
                    doFetchRemoteDB(mContext, filterData["isFiltered"] as Boolean)
                }
            })
            mContext!!.applicationContext.runOnUiThread {
                // The grid reads the list on this thread, so it changes here.
                mangaData.clear()
                mangaData.addAll(mangas)
                // When the local result is empty, the spinner stays up (unless a pull refresh is
                // active) while the remote fetch runs.
                if (mangaData.size > 0) {
                    setSpinnerVisibility(false)
                } else {
                    setSpinnerVisibility(true)
                }
                // Recycled views are dropped before the full rebind.
                mangaGridView.recycledViewPool.clear()
                mangaGridView.adapter!!.notifyDataSetChanged()
                showFilterInfo()
            }
        }
    }

    fun doFetchRemoteDB(mContext: Context?, isFiltered: Boolean) {
        MangaRemote.fetchRemoteData(mContext!!.applicationContext, object : IRemoteStateCallback<MangaModel> {
            override fun onLoading() {
                doAsync {
                    // The spinner shows only while the grid is still empty.
                    activity?.runOnUiThread { setSpinnerVisibility(mangaData.size <= 0) }
                }
            }

            override fun onSuccess(data: Array<MangaModel>) {
                // When a filter is active, the remote rows are not put into the grid; the filtered
                // local rows stay, and only the loading state ends.
                if (!isFiltered) {
                    doAsync {
                        activity?.runOnUiThread {
                            mangaData.clear()
                            mangaData.addAll(data)
                            setSpinnerVisibility(false)
                            mangaGridView.recycledViewPool.clear()
                            mangaGridView.adapter!!.notifyDataSetChanged()
                            mPullToRefreshView.isRefreshing = false
                            isPullToRefreshActive = false
                        }
                    }
                } else if (isFiltered) {
                    setSpinnerVisibility(false)
                    mPullToRefreshView.isRefreshing = false
                    isPullToRefreshActive = false
                }
            }

            override fun onFinished(err: FuelError?) {
                doAsync {
                    activity?.runOnUiThread {
                        // On error, passing errorPlaceholder as true lets the placeholder appear
                        // if the grid is empty; without an error, a grid emptied earlier leaves
                        // the placeholder unchanged.
                        if (err != null) {
                            showErrorDialog()
                            setSpinnerVisibility(false, true)
                        } else {
                            setSpinnerVisibility(false)
                        }
                        mPullToRefreshView.isRefreshing = false
                        isPullToRefreshActive = false
                    }
                }
            }
        })
    }

    /**
     * The spinner shows only when requested and no pull refresh is active. The placeholder is
     * touched only when errorPlaceholder is true or rows exist. For example, (false, true) with 0
     * rows shows it, (false) with 5 rows hides it, and (false) with 0 rows leaves it unchanged.
     */
    fun setSpinnerVisibility(shouldBeShown: Boolean, errorPlaceholder: Boolean = false) {
        val spinner = inflatedView.findViewById<RelativeLayout>(R.id.fragment_timeline_gridview_spinner)
        if (shouldBeShown && !isPullToRefreshActive) {
            spinner.visibility = View.VISIBLE
        } else {
            spinner.visibility = View.GONE
        }
        if (errorPlaceholder || mangaData.size > 0) {
            val errorPlaceholderView = inflatedView.findViewById<TextView>(R.id.fragment_error_placeholder)
            // The error placeholder shows only when there is nothing to show; cached rows stay
            // visible after a failed fetch, and rows shown later hide it.
            if (mangaData.size > 0) {
                errorPlaceholderView.visibility = View.GONE
            } else {
                errorPlaceholderView.visibility = View.VISIBLE
            }
        }
    }

    fun showErrorDialog() {
        // The dialog is built from the current activity, and its single Close button dismisses it.
        val pDialog = PrettyDialog(activity)
        pDialog
                .setTitle("Oops !")
                .setMessage("Looks like the server is taking to long to respond, this can be caused by either poor connectivity or an error with our servers. Please try again in a while.")
                .setIconTint(R.color.colorPrimaryDark)
                .addButton(
                        "Close",
                        R.color.colorSecondaryLight,
                        R.color.colorPrimaryDark,
                        object : PrettyDialogCallback {
                            override fun onClick() {
                                pDialog.dismiss()
                            }
                        }
                )
                .show()
    }
}
