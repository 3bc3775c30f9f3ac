/*
 * Shows bookmarked manga in a staggered grid, where tapping an item opens its detail screen.
 * onCreateView must run first, because it inflates the layout and gives the adapter the mangaData
 * list that refreshData later refills. Each onResume reloads the bookmarks from BookmarkRepository
 * on a background thread. It then updates the list, the empty label and the spinner on the UI
 * thread.
 */
package com.sydalix.app.fragment.home.bookmark

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.sydalix.app.DetailActivity
import com.sydalix.app.R
import com.sydalix.app.data.model.MangaModel
import com.sydalix.app.data.repository.BookmarkRepository
import com.sydalix.app.data.repository.slead.IRepositoryStateCallback
import com.sydalix.app.fragment.BaseFragment
import com.sydalix.app.fragment.home.timeline.TimelineAdapterGridView
import com.sydalix.app.helper.WrapContentStaggeredGridLayoutManager
import com.sydalix.app.util.ScreenOrientation

import org.jetbrains.anko.doAsync

class BookmarkFragment: BaseFragment() {

    lateinit var inflatedView: View
    lateinit var mangaGridView: RecyclerView
    val mangaData = arrayListOf<MangaModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        inflatedView = inflater.inflate(R.layout.fragment_bookmark, container, false)

        // The column count comes from the orientation helper, and activity!! requires the fragment
        // to be attached while its view is built.
        val spanSize = ScreenOrientation.getGridSpanSize(activity!!.applicationContext)

        mangaGridView = inflatedView.findViewById(R.id.fragment_bookmark_gridview)
        mangaGridView.layoutManager = WrapContentStaggeredGridLayoutManager(spanSize, StaggeredGridLayoutManager.VERTICAL)
        // Reuses the timeline's grid adapter, and a tap starts DetailActivity for the tapped
        // manga.
        mangaGridView.adapter = TimelineAdapterGridView(mangaData, { mangaModel ->
            startActivity(DetailActivity.newIntent(activity!!.applicationContext, mangaModel))
        })

        return inflatedView
    }

    /**
     * Reloading on every resume makes the grid match the repository each time the fragment returns
     * to the foreground.
     */
    override fun onResume() {
        super.onResume()
        refreshData()
    }

    // Reloads bookmarks in the background and refreshes the grid on the UI thread
    private fun refreshData() {
        doAsync {
            // The result is true when the count is zero or less, and the callbacks show the
            // spinner while counting and hide it afterwards.
            var shouldSpinnerShown = BookmarkRepository.getCount(object : IRepositoryStateCallback {
                override fun onStart() {
                    // Views may only be touched on the UI thread; a fragment detached before
                    // the callback runs has no activity, and the update is skipped.
                    activity?.runOnUiThread {
                        setSpinnerVisibility(true)
                    }
                }
                override fun onFinished() {
                    activity?.runOnUiThread {
                        setSpinnerVisibility(false)
                    }
                }
            }) <= 0

            // Runs after the count on the same background thread, so the two repository calls
            // never overlap.
            val bookmarks = BookmarkRepository.getAll(object : IRepositoryStateCallback {
                override fun onStart() {
                    activity?.runOnUiThread {
                        setSpinnerVisibility(true)
                    }
                }
                override fun onFinished() {
                    activity?.runOnUiThread {
                        setSpinnerVisibility(false)
                    }
                }
            })

            activity?.runOnUiThread {
                // Refilled in place rather than reassigned, because the adapter was given this
                // same list instance in onCreateView; on the UI thread, where the grid reads it.
                mangaData.clear()
                mangaData.addAll(bookmarks)
                // Whatever this sets, the spinner ends up hidden, because
                // setSpinnerVisibility(false) runs later in the same block.
                setSpinnerVisibility(shouldSpinnerShown)
                // Checked after the refill, so zero bookmarks shows the empty message and one or
                // more hides it.
                if (mangaGridView.adapter!!.itemCount <= 0)
                    inflatedView.findViewById<TextView>(R.id.fragment_bookmark_empty).visibility = View.VISIBLE
                else
                    inflatedView.findViewById<TextView>(R.id.fragment_bookmark_empty).visibility = View.GONE
                setSpinnerVisibility(false)
                // Clearing the pool before notifyDataSetChanged discards cached item views, so
                // none built for the old data are reused.
                mangaGridView.recycledViewPool.clear()
                mangaGridView.adapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Needs onCreateView to have run first; otherwise the lateinit inflatedView throws.
     */
    fun setSpinnerVisibility(shouldBeShown: Boolean) {
        // The spinner view is looked up again on each call instead of being kept in a field.
        val loadMoreSpinnerLayout = inflatedView.findViewById<RelativeLayout>(R.id.fragment_bookmark_gridview_spinner)
        if (shouldBeShown)
            loadMoreSpinnerLayout.visibility = View.VISIBLE
        else
            loadMoreSpinnerLayout.visibility = View.GONE
    }
}
