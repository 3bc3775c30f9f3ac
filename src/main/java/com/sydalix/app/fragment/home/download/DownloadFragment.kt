/*
 * Shows downloaded manga in a staggered grid and reloads the list each time the fragment resumes.
 * onCreateView inflates the layout, sizes the grid by a span count from ScreenOrientation, and
 * binds an adapter over the shared mangaData list; a tap opens DetailActivity with the flag set to
 * true. refreshData queries the repository on a background thread through doAsync, then hops to
 * the UI thread to replace the list, set the empty label and spinner, and redraw the grid.
 * onCreateView must run before refreshData or setSpinnerVisibility, because both lateinit views
 * are assigned there.
 */
package com.sydalix.app.fragment.home.download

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
import com.sydalix.app.data.repository.ChapterDownloadRepository
import com.sydalix.app.data.repository.slead.IRepositoryStateCallback
import com.sydalix.app.fragment.BaseFragment
import com.sydalix.app.fragment.home.timeline.TimelineAdapterGridView
import com.sydalix.app.helper.WrapContentStaggeredGridLayoutManager
import com.sydalix.app.util.ScreenOrientation

import org.jetbrains.anko.doAsync

class DownloadFragment : BaseFragment() {

    private lateinit var mangaGridView: RecyclerView
    private lateinit var inflatedView: View

    /**
     * The adapter keeps this same list instance, so it is changed in place rather than reassigned,
     * and changes appear only after notifyDataSetChanged.
     */
    private val mangaData: ArrayList<MangaModel> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        inflatedView = inflater.inflate(R.layout.fragment_download, container, false)

        // activity!! throws if the fragment is not attached at this point.
        val spanCount: Int = ScreenOrientation.getGridSpanSize(activity!!.applicationContext)

        mangaGridView = inflatedView.findViewById(R.id.fragment_download_gridview)
        mangaGridView.layoutManager = WrapContentStaggeredGridLayoutManager(spanCount,
                StaggeredGridLayoutManager.VERTICAL)
        mangaGridView.adapter =
                TimelineAdapterGridView(mangaData) { mangaModel: MangaModel ->
                    startActivity(DetailActivity.newIntent(activity!!.applicationContext,
                            mangaModel,
                            true))
                }

        return inflatedView
    }

    override fun onResume() {
        super.onResume()

        // Reloading on every resume picks up downloads added or removed while the fragment was off
        // screen.
        refreshData()
    }

    private fun refreshData() {
        doAsync {
            // The count is used only as an empty flag: a count of 0 gives true, 3 gives false. The
            // callbacks show the spinner while the repository call runs, posting to the UI thread
            // because this block is off it.
            val emptyState = ChapterDownloadRepository.getCount(
                    object : IRepositoryStateCallback {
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
                    }
            ) <= 0L

            // Runs after the count query in the same background block, so the spinner shows again
            // for this second call.
            val downloads = ChapterDownloadRepository.getAll(
                    object : IRepositoryStateCallback {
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
                    }
            )

            // With no attached activity the whole UI update is skipped and the loaded list is
            // dropped.
            activity?.runOnUiThread {
                // Cleared before refilling so repeated resumes do not stack duplicate entries; on
                // the UI thread, where the grid reads the list.
                mangaData.clear()
                mangaData.addAll(downloads)

                setSpinnerVisibility(emptyState)

                // itemCount already reflects the refilled mangaData, so zero downloads shows the
                // empty label and any download hides it.
                if (mangaGridView.adapter!!.itemCount <= 0) {
                    inflatedView.findViewById<TextView>(R.id.fragment_download_empty).run {
                        visibility = View.VISIBLE
                    }
                } else {
                    inflatedView.findViewById<TextView>(R.id.fragment_download_empty).run {
                        visibility = View.GONE
                    }
                }

                setSpinnerVisibility(false)

                // Dropping pooled item views makes every cell bind from scratch after the whole
                // list is replaced.
                mangaGridView.recycledViewPool.clear()
                mangaGridView.adapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Looks the spinner up by id on each call, so inflatedView must already be set.
     */
    internal fun setSpinnerVisibility(shouldBeShown: Boolean) {
        inflatedView.findViewById<RelativeLayout>(R.id.fragment_download_gridview_spinner)
                .run {
                    if (shouldBeShown) {
                        visibility = View.VISIBLE
                    } else {
                        visibility = View.GONE
                    }
                }
    }
}
