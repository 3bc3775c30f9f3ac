/*
 * Shows info entries in a list, loading them first from the local repository and then from the
 * server. onCreateView builds the adapter over the shared infoData list. Unless a local load has
 * already finished, it calls doLoadLocalDB, which reads InfoRepository on a background thread.
 * That repository's onFinished callback marks the local load done and starts doFetchRemoteDB,
 * whose result replaces the local entries. Every change to infoData happens on the UI thread and
 * is followed by notifyDataSetChanged. setSpinnerVisibility switches the progress spinner and,
 * after a failed fetch, an empty-list placeholder, and a failed fetch also opens a dialog.
 */
package com.sydalix.app.fragment.home.info

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.github.kittinunf.fuel.core.FuelError
import com.sydalix.app.R
import com.sydalix.app.data.model.InfoModel
import com.sydalix.app.data.remote.InfoRemote
import com.sydalix.app.data.remote.slead.IRemoteStateCallback
import com.sydalix.app.data.repository.InfoRepository
import com.sydalix.app.data.repository.slead.IRepositoryStateCallback
import com.sydalix.app.fragment.BaseFragment
import libs.mjn.prettydialog.PrettyDialog
import libs.mjn.prettydialog.PrettyDialogCallback
import org.jetbrains.anko.doAsync

class InfoFragment : BaseFragment() {
    /**
     * This is set true only in the repository's onFinished and reset in onCreate, so a view
     * rebuilt for the same fragment instance skips the reload and refetch.
     */
    private var isAlreadyLoadedFromLocalDB = false
    /**
     * The adapter reads this same list instance, and it outlives the view, so a rebuilt view can
     * show entries that are already loaded.
     */
    internal val infoData = ArrayList<InfoModel>()
    private lateinit var infoAdapterListView: InfoAdapterListView
    private lateinit var infoListView: ListView
    private lateinit var inflatedView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isAlreadyLoadedFromLocalDB = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        inflatedView = inflater.inflate(R.layout.fragment_info, container, false)

        // The spinner shows only when there is nothing to display yet, for example an empty list
        // on the first view creation.
        setSpinnerVisibility(!(infoData.size > 0))

        infoListView = inflatedView.findViewById(R.id.fragment_info_listview)
        // A null url ignores the tap, because the let block never runs.
        infoAdapterListView = InfoAdapterListView(activity!!.applicationContext, infoData, mListener = { data ->
            var url = data.url

            url?.let {
                // Links without a scheme are opened as plain http
                if (!it.startsWith("https://") && !it.startsWith("http://")) {
                    url = "http://$it"
                }

                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        })

        infoListView.adapter = infoAdapterListView

        if (!isAlreadyLoadedFromLocalDB) {
            doLoadLocalDB()
        }

        return inflatedView
    }

    private fun doLoadLocalDB() {
        doAsync {
            // getAll runs on the worker thread, so its callbacks post UI work through
            // runOnUiThread. The activity?. call drops that work when the fragment is detached.
            val infos =
                InfoRepository.getAll(
                    object : IRepositoryStateCallback {
                        override fun onStart() {
                            activity?.runOnUiThread {
                                setSpinnerVisibility(true)
                            }
                        }

                        override fun onFinished() {
                            isAlreadyLoadedFromLocalDB = true
                            // The remote fetch starts once the repository reports it has finished,
                            // so local entries can be on screen before the server's arrive.
                            doFetchRemoteDB()
                        }
                    }
                )

            activity?.runOnUiThread {
                // The list view reads the list on this thread, so it changes here.
                infoData.clear()
                infoData.addAll(infos)

                // An empty local result keeps the spinner up while the remote fetch is pending.
                if (infoData.size > 0) {
                    setSpinnerVisibility(false)
                } else {
                    setSpinnerVisibility(true)
                }

                infoAdapterListView.notifyDataSetChanged()
            }
        }
    }

    internal fun doFetchRemoteDB() {
        InfoRemote.fetchRemoteData(
            activity!!.applicationContext,
            object : IRemoteStateCallback<InfoModel> {
                override fun onLoading() {
                    // The update reaches the UI through a worker thread and then runOnUiThread,
                    // and it is skipped if the activity is gone.
                    doAsync {
                        activity?.runOnUiThread {
                            setSpinnerVisibility(!(infoData.size > 0))
                        }
                    }
                }

                override fun onSuccess(data: Array<InfoModel>) {
                    doAsync {
                        activity?.runOnUiThread {
                            // The server's array replaces the list outright rather than merging
                            // with the local entries.
                            infoData.clear()
                            infoData.addAll(data)

                            setSpinnerVisibility(false)

                            infoAdapterListView.notifyDataSetChanged()
                        }
                    }
                }

                override fun onFinished(err: FuelError?) {
                    doAsync {
                        activity?.runOnUiThread {
                            // On error the dialog shows, the spinner hides and the placeholder
                            // appears only if the list is empty. For example, after 3 local
                            // entries have loaded the placeholder stays hidden.
                            if (err != null) {
                                showErrorDialog()

                                setSpinnerVisibility(
                                    false,
                                    true
                                )
                            } else {
                                setSpinnerVisibility(false)
                            }
                        }
                    }
                }
            }
        )
    }

    /**
     * This looks up views in inflatedView on every call, so it needs onCreateView to have run
     * first. A lateinit property read before it is set throws.
     */
    internal fun setSpinnerVisibility(shouldBeShown: Boolean, errorPlaceholder: Boolean = false) {
        val progressSpinner = inflatedView.findViewById<RelativeLayout>(
            R.id.fragment_info_listview_spinner
        )

        if (shouldBeShown) {
            progressSpinner.visibility = RelativeLayout.VISIBLE
        } else {
            progressSpinner.visibility = RelativeLayout.GONE
        }

        // When errorPlaceholder is false the placeholder keeps whatever visibility it had before.
        if (errorPlaceholder) {
            val errorTextView = inflatedView.findViewById<TextView>(
                R.id.fragment_error_placeholder
            )

            if (infoData.size > 0) {
                errorTextView.visibility = TextView.GONE
            } else {
                errorTextView.visibility = TextView.VISIBLE
            }
        }
    }

    internal fun showErrorDialog() {
        // The Close callback captures pDialog so that it can dismiss this same dialog.
        var pDialog = PrettyDialog(activity)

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
                })
            .show()
    }
}
