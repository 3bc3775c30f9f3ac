/*
 * Declares what a reader screen provides: its root view, and the callbacks that receive local
 * repository, offline download and remote panel data, the last two for a chapter that may be null.
 */
package com.sydalix.app.fragment.reader.slead

import android.view.View
import com.sydalix.app.data.model.ChapterDownloadModel
import com.sydalix.app.data.model.ChapterModel
import com.sydalix.app.data.model.PanelModel
import com.sydalix.app.data.remote.slead.IOfflineStateCallback
import com.sydalix.app.data.remote.slead.IRemoteStateCallback
import com.sydalix.app.data.repository.slead.IRepositoryStateCallback

interface IReaderSimpleView{
    fun getInstanceView(): View
    fun getLocalDataCallback(): IRepositoryStateCallback
    fun getOfflineDataCallback(currentChapter: ChapterModel?): IOfflineStateCallback<ChapterDownloadModel>
    fun getRemoteDataCallback(currentChapter: ChapterModel?): IRemoteStateCallback<PanelModel>
}
