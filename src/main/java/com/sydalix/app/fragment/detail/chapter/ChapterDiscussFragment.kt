/*
 * Shows a per-manga discussion thread inside a WebView by loading an inline HTML page that embeds
 * a social comments plugin. onCreate reads the manga id and builds the thread URL. onCreateView
 * inflates the layout and, after a hop through a background task back to the UI thread, binds the
 * views and calls loadComments. UriWebViewClient switches a spinner around page loads and limits
 * which host may load in the WebView. UriChromeClient opens popup windows, such as a login page,
 * as a second WebView stacked in the same container, which is removed and the comments reloaded
 * once the popup reports it has closed.
 */
package com.sydalix.app.fragment.detail.chapter

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.RelativeLayout

import com.sydalix.app.R
import com.sydalix.app.fragment.BaseFragment

import org.jetbrains.anko.doAsync

class ChapterDiscussFragment : BaseFragment() {


    private val TAG = ChapterDiscussFragment::class.java.simpleName

    /**
     * Assigned only inside the runOnUiThread block in onCreateView, so calling
     * setSpinnerVisibility or loadComments before that block runs throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var spinner: RelativeLayout
    private lateinit var mangaId: String

    private lateinit var postUrl: String

    @SuppressLint("SetJavaScriptEnabled")
    lateinit var mWebViewComments: WebView

    lateinit var mContainer: FrameLayout
    /**
     * Holds only the newest popup, because each onCreateWindow call overwrites it.
     */
    internal lateinit var mWebviewPop: WebView


    private val NUMBER_OF_COMMENTS = 5


    /**
     * Mirrors the last value passed to setSpinnerVisibility.
     */
    var isLoading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The `!!` assumes the fragment is attached, and a missing manga_id extra aborts creation
        // with an exception.
        mangaId = activity!!.intent.getStringExtra("manga_id")
                ?: throw IllegalStateException("field manga_id missing in Intent")

        // Never loaded itself; it only becomes the plugin's data-href, so each manga id gets its
        // own thread.
        postUrl = "https://discuss.example?sydalix_id=$mangaId"

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_chapter_discuss, container, false)

        // The views are bound after this method has already returned the view; if activity is null
        // by then, the block is skipped and the lateinit fields stay unset.
        doAsync {
            activity?.runOnUiThread {
                mWebViewComments = view.findViewById(R.id.discuss_webview)
                mContainer = view.findViewById(R.id.webview_frame)
                spinner = view.findViewById(R.id.discuss_webview_spinner)
                setSpinnerVisibility(true)
                loadComments()

            }
        }
        return view
    }

    internal inner class UriWebViewClient : WebViewClient() {
        // Only m.facebook.com pages are loaded inside the WebView
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Returning true cancels the navigation, so only m.facebook.com loads here; any other
            // host, or a URL with no host (null != "m.facebook.com"), is stopped.
            val uri = Uri.parse(url)
            return uri.host != "m.facebook.com"
        }

        /**
         * Same host rule for the request-based overload used on newer API levels.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url = request.url
            return url.host != "m.facebook.com"
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // The popup WebView shares this client class, so its page loads also hide the comments
            // view behind the spinner.
            setSpinnerVisibility(true)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            setSpinnerVisibility(false)

            // The login popup has closed: drop it and reload the comments
            if (url.contains("/plugins/close_popup.php?reload")) {
                // The Handler binds to the current (UI) thread looper; after 600 ms it detaches
                // the popup and rebuilds the comments page.
                Handler().postDelayed({
                    mContainer.removeView(mWebviewPop)
                    loadComments()
                }, 600)
            }
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // Hides the spinner so the comments view becomes visible again after the error.
            setSpinnerVisibility(false)
        }
    }

    inner class UriChromeClient : WebChromeClient() {
        override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
            mWebviewPop = WebView(context)
            mWebviewPop.setVerticalScrollBarEnabled(false)
            mWebviewPop.setHorizontalScrollBarEnabled(false)
            mWebviewPop.setWebViewClient(UriWebViewClient())
            // Passing this chrome client means windows opened from the popup also come through
            // here and replace mWebviewPop.
            mWebviewPop.setWebChromeClient(this)
            mWebviewPop.getSettings().setJavaScriptEnabled(true)
            mWebviewPop.getSettings().setDomStorageEnabled(true)
            mWebviewPop.getSettings().setSupportZoom(false)
            mWebviewPop.getSettings().setBuiltInZoomControls(false)
            mWebviewPop.getSettings().setSupportMultipleWindows(true)
            mWebviewPop.setLayoutParams(FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            mContainer.addView(mWebviewPop)
            // The new WebView is handed back through the WebViewTransport, and sending resultMsg
            // attaches it as the new window; returning true reports that a window was created.
            val transport = resultMsg.obj as WebView.WebViewTransport
            transport.webView = mWebviewPop
            resultMsg.sendToTarget()
            return true
        }

        override fun onCloseWindow(window: WebView) {}

        override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
            Log.i(TAG, "onConsoleMessage: " + cm.message())
            // Returning true marks the message as handled after logging it under TAG.
            return true
        }

    }

    internal fun loadComments() {
        // Runs on the first load and on every reload, so clients and settings are reapplied each
        // time.
        mWebViewComments.webViewClient = UriWebViewClient()
        mWebViewComments.webChromeClient = UriChromeClient()
        mWebViewComments.settings.javaScriptEnabled = true
        mWebViewComments.settings.setAppCacheEnabled(true)
        mWebViewComments.settings.domStorageEnabled = true
        // Script-opened windows and multiple-window support are what route the plugin's popups
        // into UriChromeClient.onCreateWindow.
        mWebViewComments.settings.javaScriptCanOpenWindowsAutomatically = true
        mWebViewComments.settings.setSupportMultipleWindows(true)
        mWebViewComments.settings.setSupportZoom(false)
        mWebViewComments.settings.builtInZoomControls = false
        CookieManager.getInstance().setAcceptCookie(true)

        // Mixed-content mode and third-party cookie acceptance require API 21 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebViewComments.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptThirdPartyCookies(mWebViewComments, true)
        }

        // The script injects the plugin SDK once, guarded by the facebook-jssdk element id; the
        // div's data-href is the HTML-escaped postUrl, and comments are ordered newest first.
        val html = "<!doctype html> <html lang=\"en\"> <head></head> <body> <div id=\"fb-root\"></div> " +
                "<script>(function(d, s, id) { " +
                "var js, fjs = d.getElementsByTagName(s)[0]; " +
                "if (d.getElementById(id)) return; " +
                "js = d.createElement(s); js.id = id; " +
                "js.src = \"//connect.facebook.net/en_US/sdk.js#xfbml=1&version=v2.6\"; " +
                "fjs.parentNode.insertBefore(js, fjs); " +
                "}(document, 'script', 'facebook-jssdk'));</script> " +
                "<div class=\"fb-comments\" data-href=\"" + TextUtils.htmlEncode(postUrl) + "\" " +
                "data-numposts=\"" + NUMBER_OF_COMMENTS + "\" " +
                "data-order-by=\"reverse_time\">" +
                "</div> </body> </html>"

        // The https base URL gives the page an origin, so the protocol-relative script src
        // resolves to https.
        mWebViewComments.loadDataWithBaseURL("https://discuss.example", html, "text/html", "UTF-8", null)

        mWebViewComments.minimumHeight = 200
    }

    /**
     * Exactly one of the spinner and the comments WebView is visible after each call.
     */
    internal fun setSpinnerVisibility(isLoading: Boolean) {
        if (isLoading) {
            mWebViewComments.visibility = View.GONE
            spinner.visibility = View.VISIBLE
        } else {
            spinner.visibility = View.GONE
            mWebViewComments.visibility = View.VISIBLE
        }
        this.isLoading = isLoading
    }
}
