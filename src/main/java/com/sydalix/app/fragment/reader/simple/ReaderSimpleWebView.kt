package com.sydalix.app.fragment.reader.simple

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.github.kittinunf.fuel.core.FuelError
import com.sydalix.app.R
import com.sydalix.app.data.model.ChapterDownloadModel
import com.sydalix.app.data.model.ChapterModel
import com.sydalix.app.data.model.PanelModel
import com.sydalix.app.data.remote.slead.IOfflineStateCallback
import com.sydalix.app.data.remote.slead.IRemoteStateCallback
import com.sydalix.app.data.repository.slead.IRepositoryStateCallback
import com.sydalix.app.fragment.reader.modern.ReaderSimpleModernErrorDialogCallback
import com.sydalix.app.fragment.reader.slead.IReaderSimpleView
import java.io.File
import libs.mjn.prettydialog.PrettyDialog
import org.jetbrains.anko.runOnUiThread

/**
 * Reader type "2": the chapter's panels one under the other in a WebView, from the server's urls
 * or, for an offline chapter, from the downloaded files. Like ReaderSimpleModern, its layout is
 * built only in getInstanceView, which must run before the callbacks.
 */
class ReaderSimpleWebView(
    private val isOfflineChapter: Boolean,
    private val isZoomInOutMenuHidden: Boolean,
    val mContext: Context
) : View(mContext), IReaderSimpleView {

    private lateinit var containerLayout: LinearLayout
    lateinit var webView: WebView

    override fun getInstanceView(): View {
        containerLayout = LayoutInflater.from(mContext).inflate(R.layout.view_simple_reader_webview, null) as LinearLayout
        webView = containerLayout.findViewById(R.id.view_simple_reader_webview_webview)
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = !isZoomInOutMenuHidden
        // Downloaded panels are files of the app.
        webView.settings.allowFileAccess = isOfflineChapter
        return containerLayout
    }

    override fun getLocalDataCallback(): IRepositoryStateCallback {
        return object : IRepositoryStateCallback {
            override fun onStart() = setSpinnerVisibility("Loading...", true)
            override fun onFinished() = setSpinnerVisibility("Loading...", false)
        }
    }

    override fun getRemoteDataCallback(currentChapter: ChapterModel?): IRemoteStateCallback<PanelModel> {
        return object : IRemoteStateCallback<PanelModel> {
            override fun onLoading() = setSpinnerVisibility(currentChapter!!.title, true)

            override fun onSuccess(data: Array<PanelModel>) {
                showPanels(data.map { it.url })
                setSpinnerVisibility(currentChapter!!.title, false)
            }

            override fun onFinished(err: FuelError?) {
                if (err != null) showErrorDialog() else setSpinnerVisibility(currentChapter!!.title, false)
            }
        }
    }

    override fun getOfflineDataCallback(currentChapter: ChapterModel?): IOfflineStateCallback<ChapterDownloadModel> {
        return object : IOfflineStateCallback<ChapterDownloadModel> {
            override fun onLoading() = setSpinnerVisibility(currentChapter!!.title, true)

            override fun onSuccess(data: Array<ChapterDownloadModel>) {
                showPanels(data.map { Uri.fromFile(File(it.url!!)).toString() })
                setSpinnerVisibility(currentChapter!!.title, false)
            }

            override fun onFinished(err: Any?) {
                if (err != null) showErrorDialog() else setSpinnerVisibility(currentChapter!!.title, false)
            }
        }
    }

    private fun showPanels(urls: List<String?>) {
        val html = urls.joinToString("", "<html><body style=\"margin:0\">", "</body></html>") {
            "<img src=\"$it\" style=\"display:block;width:100%\"/>"
        }
        mContext.runOnUiThread {
            webView.loadDataWithBaseURL(if (isOfflineChapter) "file:///" else null, html, "text/html", "utf-8", null)
        }
    }

    // Toggles between the loading spinner and the web view, showing the given text
    fun setSpinnerVisibility(text: String?, shouldBeShown: Boolean) {
        mContext.runOnUiThread {
            val loading = containerLayout.findViewById<LinearLayout>(R.id.view_simple_reader_modern_spinner)
            loading.visibility = if (shouldBeShown) View.VISIBLE else View.GONE
            webView.visibility = if (shouldBeShown) View.GONE else View.VISIBLE
            containerLayout.findViewById<TextView>(R.id.view_simple_reader_modern_info).text = text
        }
    }

    fun showErrorDialog() {
        val pDialog = PrettyDialog(mContext)
        pDialog
            .setTitle("Oops !")
            .setMessage("Looks like the server is taking to long to respond, this can be caused by either poor connectivity or an error with our servers. Please try again in a while.")
            .setIconTint(R.color.colorPrimaryDark)
            .addButton("Close", R.color.colorSecondaryLight, R.color.colorPrimaryDark, ReaderSimpleModernErrorDialogCallback(pDialog))
            .show()
    }
}
