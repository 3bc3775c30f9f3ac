/*
 * Builds a bottom-sheet filter for a manga list with a search field and genre and status spinners,
 * and stores the chosen filter in shared preferences under filter_query, filter_genre and
 * filter_status. setupDialog inflates the layout and loads genres and statuses on a background
 * thread. It then fills the spinners and restores the saved values on the UI thread. Clear writes
 * the defaults and Apply writes the current inputs. Close, Clear and Apply all call closeFilter
 * with the same "closed" result, so the chosen values exist only in preferences.
 */
package com.sydalix.app.fragment.fabulous

import android.app.Dialog
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.Spinner
import com.allattentionhere.fabulousfilter.AAH_FabulousFragment
import com.sydalix.app.R
import com.sydalix.app.data.repository.MangaRepository
import com.sydalix.app.data.repository.slead.IRepositoryStateCallback
import com.sydalix.app.util.SharedPreferenceHelper
import org.jetbrains.anko.doAsync

@Suppress("SENSELESS_COMPARISON")
class FabulousFragment : AAH_FabulousFragment() {

    public override fun setupDialog(dialog: Dialog, style: Int) {

        val contentView = View.inflate(context, R.layout.fabulous_filter, null)

        val rl_content = contentView.findViewById<RelativeLayout>(R.id.rl_content)
        val ll_buttons = contentView.findViewById<LinearLayout>(R.id.ll_buttons)
        val ll_input_search = contentView.findViewById<SearchView>(R.id.ll_input_search)
        val ll_input_spinner_genre = contentView.findViewById<Spinner>(R.id.ll_input_spinner_genre)
        val ll_input_spinner_status = contentView.findViewById<Spinner>(R.id.ll_input_spinner_status)

        // The repository calls run off the main thread, and their empty callbacks show no
        // progress. The adapters are built here with activity!!, which throws if the fragment is
        // detached before the load ends.
        doAsync {

            val arrayAdapterGenre: ArrayAdapter<String>
            val arrayAdapterStatus: ArrayAdapter<String>

            val listGenre = MangaRepository.getAllMangaGenre(
                object : IRepositoryStateCallback {
                    override fun onStart() {}
                    override fun onFinished() {}
                })

            // sortWith sorts the returned list in place, ignoring case, so ["drama", "Action"]
            // becomes ["Action", "drama"].
            listGenre.sortWith(String.CASE_INSENSITIVE_ORDER)

            arrayAdapterGenre =
                ArrayAdapter(activity!!.applicationContext, R.layout.spinner_item, listGenre)

            val listStatus = MangaRepository.getAllMangaStatus(
                object : IRepositoryStateCallback {
                    override fun onStart() {}
                    override fun onFinished() {}
                })

            listStatus.sortWith(String.CASE_INSENSITIVE_ORDER)

            arrayAdapterStatus =
                ArrayAdapter(activity!!.applicationContext, R.layout.spinner_item, listStatus)

            // Adapters and selections must be set on the UI thread. If the activity is already
            // gone, the safe call skips the whole restore.
            activity?.runOnUiThread {

                ll_input_spinner_genre.adapter = arrayAdapterGenre
                ll_input_spinner_status.adapter = arrayAdapterStatus

                val filterQuery = SharedPreferenceHelper.getSharedPreferenceString(
                    activity!!.applicationContext,
                    "filter_query", ""
                )

                // A blank saved query leaves the search view in its default state. Otherwise the
                // text is put back without being submitted (false), and the field is shown
                // expanded.
                if (!filterQuery.isBlank() && filterQuery.isNotEmpty()) {
                    ll_input_search.setQuery(filterQuery, false)
                    ll_input_search.setIconifiedByDefault(false)
                }

                val filterGenre = SharedPreferenceHelper.getSharedPreferenceString(
                    activity!!.applicationContext,
                    "filter_genre", "-- ALL --"
                )

                // Selection is restored by matching the saved text, not a stored index, so it
                // still finds the entry after the lists are reloaded and re-sorted.
                if (!filterGenre.isBlank() && filterGenre.isNotEmpty()) {
                    val spinnerPosition = getSpinnerIndex(arrayAdapterGenre, filterGenre)
                    ll_input_spinner_genre.setSelection(spinnerPosition)
                }

                val filterStatus = SharedPreferenceHelper.getSharedPreferenceString(
                    activity!!.applicationContext,
                    "filter_status", "-- ALL --"
                )

                if (!filterStatus.isBlank() && filterStatus.isNotEmpty()) {
                    val spinnerPosition = getSpinnerIndex(arrayAdapterStatus, filterStatus)
                    ll_input_spinner_status.setSelection(spinnerPosition)
                }
            }
        }

        contentView.findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            closeFilter("closed")
        }

        // Writes the same defaults the restore code falls back to, so the next opening shows an
        // empty query and "-- ALL --" in both spinners.
        contentView.findViewById<Button>(R.id.ll_buttons_clear_filter).setOnClickListener {
            SharedPreferenceHelper.setSharedPreferenceString(
                activity!!.applicationContext,
                "filter_query", ""
            )
            SharedPreferenceHelper.setSharedPreferenceString(
                activity!!.applicationContext,
                "filter_genre", "-- ALL --"
            )
            SharedPreferenceHelper.setSharedPreferenceString(
                activity!!.applicationContext,
                "filter_status", "-- ALL --"
            )

            closeFilter("closed")
        }

        // Stores the search text as typed, even if it was never submitted, together with the
        // display text of each spinner's current item.
        contentView.findViewById<Button>(R.id.ll_buttons_apply_filter).setOnClickListener {

            SharedPreferenceHelper.setSharedPreferenceString(
                activity!!.applicationContext,
                "filter_query", ll_input_search.query.toString()
            )
            SharedPreferenceHelper.setSharedPreferenceString(
                activity!!.applicationContext,
                "filter_genre", ll_input_spinner_genre.selectedItem.toString()
            )
            SharedPreferenceHelper.setSharedPreferenceString(
                activity!!.applicationContext,
                "filter_status", ll_input_spinner_status.selectedItem.toString()
            )

            closeFilter("closed")
        }

        //params to set
        setAnimationDuration(600)
        setPeekHeight(300)
        // The hosting activity must implement AAH_FabulousFragment.Callbacks, or this cast throws
        // a ClassCastException.
        setCallbacks(activity as AAH_FabulousFragment.Callbacks?) // to get back result
        setViewgroupStatic(ll_buttons) // layout to stick at bottom on slide
        setViewMain(rl_content) // main bottomsheet view
        setMainContentView(contentView)

        super.setupDialog(dialog, style) //call super at last
    }

    /**
     * ArrayAdapter.getPosition compares items with equals and returns -1 when the value is not in
     * the list.
     */
    private fun getSpinnerIndex(adapter: ArrayAdapter<String>, stringValue: String): Int {

        return adapter.getPosition(stringValue)
    }

    companion object {

        /**
         * Takes no arguments, because the dialog reads all of its state from shared preferences.
         */
        fun newInstance(): FabulousFragment {
            return FabulousFragment()
        }
    }
}
