/*
 * Gives the reader a view that holds only a spinner, along with data callbacks that ignore every
 * event. Each call to getInstanceView inflates a fresh layout. The three get...Callback methods
 * each return a new object whose methods are all empty, so local, remote and offline loading leave
 * this view unchanged.
 */
package com.sydalix.app.fragment.reader.blank

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.github.kittinunf.fuel.core.FuelError
import com.sydalix.app.R
import com.sydalix.app.data.model.ChapterDownloadModel
import com.sydalix.app.data.model.ChapterModel
import com.sydalix.app.data.model.PanelModel
import com.sydalix.app.data.remote.slead.IOfflineStateCallback
import com.sydalix.app.data.remote.slead.IRemoteStateCallback
import com.sydalix.app.data.repository.slead.IRepositoryStateCallback
import com.sydalix.app.fragment.reader.slead.IReaderSimpleView

class ReaderSimpleSpinnerBlank : View, IReaderSimpleView {
    private lateinit var containerLayout: LinearLayout
    private lateinit var mContext: Context

    private lateinit var layoutInflater: LayoutInflater


    /**
     * Each constructor stores the context that getInstanceView later inflates from. The
     * two-argument constructor stores it twice, once through the three-argument one.
     */
    constructor(context: Context, attrs: AttributeSet, defStyle: Int ) : super(context, attrs, defStyle)  {
        mContext = context
    }
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0) {
        mContext = context
    }
    constructor(context: Context) : super(context) {
        mContext = context
    }

    override fun getInstanceView(): View {
        layoutInflater = LayoutInflater.from(mContext)

        // Because the root is null, the layout is not attached and the layout params from its root
        // element are not applied, so the caller must place it.
        containerLayout = layoutInflater.inflate(R.layout.view_spinner_only, null) as LinearLayout

        return containerLayout
    }

    override fun getLocalDataCallback(): IRepositoryStateCallback {
        return object : IRepositoryStateCallback {
            override fun onStart() {

            }

            override fun onFinished() {

            }

        }
    }

    /**
     * currentChapter is not used here or in getOfflineDataCallback.
     */
    override fun getRemoteDataCallback(currentChapter: ChapterModel?): IRemoteStateCallback<PanelModel> {
        return object : IRemoteStateCallback<PanelModel> {

            override fun onFinished(err: FuelError?) {

            }

            override fun onLoading() {

            }

            override fun onSuccess(data: Array<PanelModel>) {

            }
        }
    }

    override fun getOfflineDataCallback(currentChapter: ChapterModel?): IOfflineStateCallback<ChapterDownloadModel> {
        return object : IOfflineStateCallback<ChapterDownloadModel> {
            override fun onLoading() {

            }

            override fun onFinished(err: Any?) {

            }

            override fun onSuccess(data: Array<ChapterDownloadModel>) {

            }

        }
    }
}
