/*
 * Builds the simple modern reader screen: getInstanceView inflates a layout that holds a zoomable
 * panel list and a loading spinner, and binds an adapter to the shared panelData list. Repository,
 * remote and offline loads report back through callback objects that receive this view. Those
 * callbacks toggle the spinner through setSpinnerVisibility, refill panelData in place and call
 * showErrorDialog on failure. getInstanceView must run before any of those callbacks, because the
 * layout, list and adapter fields are lateinit and are set only there.
 */
package com.sydalix.app.fragment.reader.modern

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.sydalix.app.R
import com.sydalix.app.data.model.ChapterDownloadModel
import com.sydalix.app.data.model.ChapterModel
import com.sydalix.app.data.model.PanelModel
import com.sydalix.app.data.remote.slead.IOfflineStateCallback
import com.sydalix.app.data.remote.slead.IRemoteStateCallback
import com.sydalix.app.data.repository.slead.IRepositoryStateCallback
import com.sydalix.app.fragment.reader.slead.IReaderSimpleView

import libs.mjn.prettydialog.PrettyDialog

import org.jetbrains.anko.runOnUiThread

import zhan.scrollzoomlist.ScrollZoomListView

class ReaderSimpleModern: View, IReaderSimpleView {

    /**
     * Created in getInstanceView over panelData; the data callbacks call notifyDataSetInvalidated
     * on it after they refill the list.
     */
    lateinit var readerSimpleModernAdapter: ReaderSimpleModernAdapter
    /**
     * Holds header cards and chapter panels together, typed Any so PanelInfoOnlyModel and panel
     * models can share one list; the adapter reads this same instance, so callers clear and refill
     * it in place rather than replace it.
     */
    val panelData: ArrayList<Any> = ArrayList<Any>()
    private lateinit var containerLayout: LinearLayout
    private lateinit var listView: ScrollZoomListView
    private var isOfflineChapter: Boolean = false
    private lateinit var layoutInflater: LayoutInflater
    /**
     * Used for inflation, resource lookups and runOnUiThread, both by this view and by its
     * callbacks.
     */
    lateinit var mContext: Context

    constructor(isOfflineChapter: Boolean, context: Context): super(context) {
        this.isOfflineChapter = isOfflineChapter
        mContext = context
    }

    /**
     * Delegates to the four-argument constructor with a default style of 0.
     */
    constructor(isOfflineChapter: Boolean, context: Context, attrs: AttributeSet): this(isOfflineChapter, context, attrs, 0) {
        this.isOfflineChapter = isOfflineChapter
        mContext = context
    }

    constructor(isOfflineChapter: Boolean, context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle) {
        this.isOfflineChapter = isOfflineChapter
        mContext = context
    }


    override fun getInstanceView(): View {

        layoutInflater = LayoutInflater.from(mContext)
        // Inflated without a parent; the returned LinearLayout, not this View, carries the list
        // and the spinner.
        containerLayout = layoutInflater.inflate(R.layout.view_simple_reader_modern, null) as LinearLayout
        listView = containerLayout.findViewById(R.id.view_simple_reader_modern_listview)
        // Each call builds a fresh adapter over the same panelData, so panels that are already
        // loaded appear in the new list.
        readerSimpleModernAdapter = ReaderSimpleModernAdapter(mContext, panelData)

        listView.adapter = readerSimpleModernAdapter

        return containerLayout

    }

    /**
     * Shows the spinner with Loading... text when the repository starts, and shows the list again
     * when it finishes.
     */
    override fun getLocalDataCallback(): IRepositoryStateCallback {

        return object: IRepositoryStateCallback {
            override fun onStart()  = setSpinnerVisibility("Loading...", true)
            override fun onFinished() = setSpinnerVisibility("Loading...", false)
        }

    }

    override fun getRemoteDataCallback(currentChapter: ChapterModel?): IRemoteStateCallback<PanelModel> {
        return ReaderSimpleModernRemoteDataCallback(this, currentChapter)
    }

    override fun getOfflineDataCallback(currentChapter: ChapterModel?): IOfflineStateCallback<ChapterDownloadModel> {
        return ReaderSimpleModernOfflineDataCallback(this, currentChapter)
    }


    // Toggles between the loading spinner and the panel list, showing the given text
    fun setSpinnerVisibility(text: String?, shouldBeShown: Boolean) {

        // The callbacks that call this may not be on the main thread, and views may only be
        // changed from the UI thread.
        mContext.runOnUiThread {

            val loading = containerLayout.findViewById<LinearLayout>(R.id.view_simple_reader_modern_spinner)

            if(shouldBeShown) {
                listView.visibility = View.GONE
                loading.visibility = View.VISIBLE
            } else {
                loading.visibility = View.GONE
                listView.visibility = View.VISIBLE
            }

            // Set in both branches, so a call that hides the spinner still replaces its text, for
            // example with the chapter title.
            val info = containerLayout.findViewById<TextView>(R.id.view_simple_reader_modern_info)
            info.text = text

        }

    }


    /**
     * Shows a dialog with a single Close button whose callback dismisses that same dialog; both
     * data callbacks call this when a load finishes with an error.
     */
    fun showErrorDialog() {

        val pDialog = PrettyDialog(mContext)

        pDialog
            .setTitle("Oops !")
            .setMessage("Looks like the server is taking to long to respond, this can be caused by either poor connectivity or an error with our servers. Please try again in a while.")
            .setIconTint(R.color.colorPrimaryDark)
            .addButton(
                "Close",
                R.color.colorSecondaryLight,
                R.color.colorPrimaryDark,
                ReaderSimpleModernErrorDialogCallback(pDialog)
            )
            .show()
    }

}
