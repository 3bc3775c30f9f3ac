/*
 * Receives offline chapter loading events for a ReaderSimpleModern and reflects them in its UI.
 * onLoading shows the spinner with the chapter title. onSuccess rebuilds panelData as three header
 * cards followed by the downloaded panels, then refreshes the adapter. onFinished either shows the
 * error dialog or hides the spinner. Every method dereferences currentChapter with !!, so a null
 * chapter throws NullPointerException as soon as any event arrives.
 */
package com.sydalix.app.fragment.reader.modern

import androidx.core.content.ContextCompat

import com.sydalix.app.R
import com.sydalix.app.data.model.ChapterDownloadModel
import com.sydalix.app.data.model.ChapterModel
import com.sydalix.app.data.model.PanelInfoOnlyModel
import com.sydalix.app.data.remote.slead.IOfflineStateCallback

import org.jetbrains.anko.runOnUiThread

class ReaderSimpleModernOfflineDataCallback(parent: ReaderSimpleModern, currentChapter: ChapterModel?): IOfflineStateCallback<ChapterDownloadModel> {

    val readerSimpleModern: ReaderSimpleModern = parent
    val currentChapter: ChapterModel? = currentChapter

    override fun onLoading() {
        readerSimpleModern.setSpinnerVisibility(currentChapter!!.title, true)
    }

    override fun onSuccess(data: Array<ChapterDownloadModel>) {

        // The ListView reads panelData, so it changes on the UI thread, together with the notify.
        readerSimpleModern.mContext.runOnUiThread {

            // Cleared first so that a reload replaces the list rather than appending to it; the
            // adapter is invalidated right after, so the list stops reading the removed entries.
            readerSimpleModern.panelData.clear()

            readerSimpleModern.mContext.runOnUiThread {
                readerSimpleModern.readerSimpleModernAdapter.notifyDataSetInvalidated()
            }

            // Header cards come first: a reader banner, then the chapter title, then an offline
            // notice, so downloaded panels start at index 3; with 10 panels, panelData holds 13
            // entries.
            readerSimpleModern.panelData.add(PanelInfoOnlyModel(
                background = ContextCompat.getColor(readerSimpleModern.mContext.applicationContext, R.color.colorPrimary),
                color = ContextCompat.getColor(readerSimpleModern.mContext.applicationContext, R.color.colorSecondaryLight),
                title = "SIMPLE MODERN READER",
                subtitle = "OFFLINE CHAPTER"
            ))

            readerSimpleModern.panelData.add(PanelInfoOnlyModel(
                background = ContextCompat.getColor(readerSimpleModern.mContext.applicationContext, R.color.colorPrimaryDark),
                color = ContextCompat.getColor(readerSimpleModern.mContext.applicationContext, R.color.colorSecondaryLight),
                title = currentChapter!!.title,
                subtitle = null
            ))

            readerSimpleModern.panelData.add(PanelInfoOnlyModel(
                background = ContextCompat.getColor(readerSimpleModern.mContext.applicationContext, R.color.colorAccent),
                color = ContextCompat.getColor(readerSimpleModern.mContext.applicationContext, R.color.colorSecondaryLight),
                title = "NAVIGASI KETIKA MEMBACA TIDAK MENDUKUNG",
                subtitle = "DISEBABKEUN OFFLINE"
            ))

            // Appended in the order the offline source supplied them.
            readerSimpleModern.panelData.addAll(data)

            readerSimpleModern.mContext.runOnUiThread {
                readerSimpleModern.readerSimpleModernAdapter.notifyDataSetInvalidated()
            }

        }

        // Hides the spinner once the refill has been requested, leaving the chapter title as the
        // info text.
        readerSimpleModern.setSpinnerVisibility(currentChapter!!.title, false)
    }

    override fun onFinished(err: Any?) {

        // Any non-null err, whatever its type, shows the error dialog; that branch leaves the
        // spinner in its current state.
        if(err != null) {
            readerSimpleModern.showErrorDialog()
        } else {
            readerSimpleModern.setSpinnerVisibility(currentChapter!!.title, false)
        }
    }


}
