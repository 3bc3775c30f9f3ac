/*
 * Shows a chapter's panels as a swipeable pager with a page counter and a loading spinner, filled
 * by remote or offline load callbacks. getInstanceView inflates the layout and wires the pager to
 * an adapter over panelData. It must run before any callback fires, because every other method
 * uses the views and adapter it sets. In each data callback, onLoading shows the spinner.
 * onSuccess rebuilds panelData with leading info pages followed by the loaded items, then
 * refreshes the adapter on the UI thread. onFinished either hides the spinner or shows an error
 * dialog. The local callback only toggles the spinner.
 */
package com.sydalix.app.fragment.reader.slider

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.github.kittinunf.fuel.core.FuelError
import com.sydalix.app.R
import com.sydalix.app.data.model.ChapterDownloadModel
import com.sydalix.app.data.model.ChapterModel
import com.sydalix.app.data.model.PanelInfoOnlyModel
import com.sydalix.app.data.model.PanelModel
import com.sydalix.app.data.remote.slead.IOfflineStateCallback
import com.sydalix.app.data.remote.slead.IRemoteStateCallback
import com.sydalix.app.data.repository.slead.IRepositoryStateCallback
import com.sydalix.app.fragment.reader.slead.IReaderSimpleView
import libs.mjn.prettydialog.PrettyDialog
import libs.mjn.prettydialog.PrettyDialogCallback
import org.jetbrains.anko.runOnUiThread

/**
 * Although it extends View, the UI it offers is the inflated container returned by
 * getInstanceView, not anything this view draws itself.
 */
class ReaderSimpleModernSlider : View, IReaderSimpleView {

    private lateinit var containerLayout: LinearLayout
    private lateinit var layoutInflater: LayoutInflater
    private lateinit var sliderView: ViewPager
    private lateinit var textIndicator: TextView

    /**
     * Set by every constructor and used for inflation, color lookups, UI-thread posting and the
     * error dialog.
     */
    lateinit var mContext: Context

    private var isOfflineChapter: Boolean = false

    /**
     * Created only in getInstanceView, so reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var readerSimpleModernSliderAdapter: ReaderSimpleModernSliderAdapter
    /**
     * Holds mixed types: PanelInfoOnlyModel header pages first, then PanelModel or
     * ChapterDownloadModel content. Its size is also the total shown by the page counter.
     */
    internal val panelData: ArrayList<Any> = ArrayList()

    constructor(isOfflineChapter: Boolean, context: Context): super(context) {this.isOfflineChapter = isOfflineChapter; mContext = context}
    constructor(isOfflineChapter: Boolean, context: Context, attrs: AttributeSet , defStyle: Int): super(context, attrs, defStyle) {this.isOfflineChapter = isOfflineChapter; mContext = context}
    /**
     * Delegates to the four-argument constructor with defStyle 0, then repeats the same two
     * assignments.
     */
    constructor(isOfflineChapter: Boolean, context: Context, attrs: AttributeSet) : this(isOfflineChapter, context, attrs, 0) {this.isOfflineChapter = isOfflineChapter; mContext = context}

    override fun getInstanceView(): View {
        layoutInflater = LayoutInflater.from(mContext)

        // Inflated with a null parent, so the returned container is not attached to any view yet.
        containerLayout = layoutInflater.inflate(R.layout.view_simple_reader_modern_slider, null) as LinearLayout
        sliderView = containerLayout.findViewById(R.id.image_slider)

        readerSimpleModernSliderAdapter = ReaderSimpleModernSliderAdapter(mContext, panelData)
        sliderView.adapter = readerSimpleModernSliderAdapter
        // Only onPageSelected does anything, so the counter changes once a new page becomes the
        // selected one, not while scrolling.
        sliderView.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) { setTextIndicator(position) }
            override fun onPageScrollStateChanged(state: Int) {}
        })

        // textIndicator
        textIndicator = containerLayout.findViewById(R.id.text_indicator)
        textIndicator.alpha = 0.7f
        // Raises the indicator above its siblings in the container so the pager does not cover it.
        textIndicator.bringToFront()

        return containerLayout
    }

    /**
     * Converts the zero-based position to one-based, so position 0 of 12 pages reads "1 / 12".
     */
    internal fun setTextIndicator(position: Int) {
        textIndicator.text = "${position + 1} / ${panelData.size}"
    }

    /**
     * Local repository loads only drive the spinner, with fixed text, and never touch panelData.
     */
    override fun getLocalDataCallback(): IRepositoryStateCallback {
        return object: IRepositoryStateCallback{
            override fun onStart() { setSpinnerVisibility("Loading...", true) }
            override fun onFinished() { setSpinnerVisibility("Loading...", false) }
        }
    }

    override fun getRemoteDataCallback(currentChapter: ChapterModel?): IRemoteStateCallback<PanelModel> {
        return object: IRemoteStateCallback<PanelModel> {
            /**
             * currentChapter must be non-null; the !! here and in every other member of this
             * callback throws NullPointerException otherwise.
             */
            override fun onLoading() { setSpinnerVisibility(currentChapter!!.title, true) }

            override fun onSuccess(data: Array<PanelModel>) {

                // The pager reads the list, so it is rebuilt on the UI thread, where the adapter is
                // updated. Content starts at index 2 after the info and title pages, so 10 panels
                // give 12 pages.
                mContext.runOnUiThread {
                    panelData.clear()

                    // Info
                    panelData.add(PanelInfoOnlyModel(
                            background =  ContextCompat.getColor(mContext.applicationContext, R.color.colorPrimary),
                            color = ContextCompat.getColor(mContext.applicationContext, R.color.colorSecondaryLight),
                            title = "SIMPLE MODERN SLIDER",
                            subtitle = "KONEKSI BAGUS GAMBAR MULUS"
                    ))

                    // title
                    panelData.add(PanelInfoOnlyModel(
                            background =  ContextCompat.getColor(mContext.applicationContext, R.color.colorPrimaryDark),
                            color = ContextCompat.getColor(mContext.applicationContext, R.color.colorSecondaryLight),
                            title = currentChapter!!.title,
                            subtitle = null
                    ))

                    // Content
                    panelData.addAll(data)

                    // Runs after the list is fully built. The count is set before
                    // notifyDataSetChanged so the adapter reports the new size when the pager
                    // re-reads it.
                    mContext.runOnUiThread {
                        readerSimpleModernSliderAdapter.setItemCount(panelData.size)
                        readerSimpleModernSliderAdapter.notifyDataSetChanged()
                        setTextIndicator(0)
                    }

                }

                // Hides the spinner and reveals the pager, showing the chapter title as the info
                // text; setSpinnerVisibility does its own UI-thread posting.
                setSpinnerVisibility(currentChapter!!.title, false)
            }

            /**
             * A non-null error shows the dialog; only the else branch hides the spinner.
             */
            override fun onFinished(err: FuelError?) {
                if (err != null) {
                    showErrorDialog()
                } else {
                    setSpinnerVisibility(currentChapter!!.title, false)
                }
            }
        }
    }

    /**
     * Follows the same flow as the remote callback, but the content items are ChapterDownloadModel
     * and the error is untyped.
     */
    override fun getOfflineDataCallback(currentChapter: ChapterModel?): IOfflineStateCallback<ChapterDownloadModel> {
        return object: IOfflineStateCallback<ChapterDownloadModel> {
            override fun onLoading() { setSpinnerVisibility(currentChapter!!.title, true) }

            override fun onSuccess(data: Array<ChapterDownloadModel>) {

                // The offline layout puts three info pages (info, title, warning) before content,
                // so content starts at index 3. The pager reads the list, so it changes on the UI
                // thread.
                mContext.runOnUiThread {
                    panelData.clear()

                    // This runs at once with the emptied list; the one after addAll sets the final
                    // count.
                    mContext.runOnUiThread {
                        readerSimpleModernSliderAdapter.setItemCount(panelData.size)
                        readerSimpleModernSliderAdapter.notifyDataSetChanged()
                        // With the list just cleared, the counter reads "1 / 0" and the pager has
                        // no pages until the later refresh.
                        setTextIndicator(0)
                    }

                    // Info
                    panelData.add(PanelInfoOnlyModel(
                            background =  ContextCompat.getColor(mContext.applicationContext, R.color.colorPrimary),
                            color = ContextCompat.getColor(mContext.applicationContext, R.color.colorSecondaryLight),
                            title = "SIMPLE MODERN READER",
                            subtitle = "OFFLINE CHAPTER"
                    ))

                    // title
                    panelData.add(PanelInfoOnlyModel(
                            background =  ContextCompat.getColor(mContext.applicationContext, R.color.colorPrimaryDark),
                            color = ContextCompat.getColor(mContext.applicationContext, R.color.colorSecondaryLight),
                            title = currentChapter!!.title,
                            subtitle = null
                    ))

                    // warning
                    panelData.add(PanelInfoOnlyModel(
                            background =  ContextCompat.getColor(mContext.applicationContext, R.color.colorAccent),
                            color = ContextCompat.getColor(mContext.applicationContext, R.color.colorSecondaryLight),
                            title = "NAVIGASI KETIKA MEMBACA TIDAK MENDUKUNG",
                            subtitle = "DISEBABKEUN OFFLINE"
                    ))

                    // Content

                    panelData.addAll(data)

                    // The final refresh: with 5 downloaded items the count becomes 8 and the
                    // counter reads "1 / 8".
                    mContext.runOnUiThread {
                        readerSimpleModernSliderAdapter.setItemCount(panelData.size)
                        readerSimpleModernSliderAdapter.notifyDataSetChanged()
                        setTextIndicator(0)
                    }

                }

                setSpinnerVisibility(currentChapter!!.title, false)
            }

            /**
             * The error is typed Any?, so any non-null value, whatever its type, takes the dialog
             * branch.
             */
            override fun onFinished(err: Any?) {
                if (err != null) {
                    showErrorDialog()
                } else {
                    setSpinnerVisibility(currentChapter!!.title, false)
                }
            }
        }
    }

    /**
     * The pager and the spinner are mutually exclusive, since showing one sets the other to GONE.
     * The info text is updated in both cases, and a null text clears it.
     */
    internal fun setSpinnerVisibility(text: String?, shouldBeShown: Boolean) {
        mContext.runOnUiThread {
            // Looked up on each call rather than cached, so getInstanceView must already have set
            // containerLayout.
            val view = containerLayout.findViewById<LinearLayout>(R.id.view_simple_reader_modern_spinner)
            if (shouldBeShown) {
                sliderView.visibility = View.GONE
                view.visibility = View.VISIBLE
            } else {
                view.visibility = View.GONE
                sliderView.visibility = View.VISIBLE
            }

            val viewInfo = containerLayout.findViewById<TextView>(R.id.view_simple_reader_modern_info)
            viewInfo.text = text
        }
    }

    /**
     * Builds and shows a one-button dialog with a fixed message, whatever error triggered it.
     */
    internal fun showErrorDialog() {
        val dialog = PrettyDialog(mContext)
        dialog
                .setTitle("Oops !")
                .setMessage("Looks like the server is taking to long to respond, " +
                        "this can be caused by either poor connectivity or an error with our " +
                        "servers. Please try again in a while.")
                .setIconTint(R.color.colorPrimaryDark)
                .addButton(
                        "Close",
                        R.color.colorSecondaryLight,
                        R.color.colorPrimaryDark,
                        object : PrettyDialogCallback {
                            override fun onClick() {
                                // Dismisses through the captured dialog reference, since the
                                // callback receives no dialog argument.
                                dialog.dismiss()
                            }
                        }
                )
                .show()
    }

}
