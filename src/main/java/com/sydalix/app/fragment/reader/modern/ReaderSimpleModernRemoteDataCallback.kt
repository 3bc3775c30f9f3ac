/*
 * Receives remote chapter loading events for a ReaderSimpleModern and reflects them in its UI.
 * onLoading shows the spinner with the chapter title. onSuccess replaces panelData with three
 * header cards plus the fetched panels, then invalidates the adapter. onFinished shows the error
 * dialog when the request failed and otherwise hides the spinner. currentChapter is dereferenced
 * with !! throughout, so it must be non-null by the time any event arrives.
 */
package com.sydalix.app.fragment.reader.modern

import androidx.core.content.ContextCompat

import com.github.kittinunf.fuel.core.FuelError
import com.sydalix.app.R
import com.sydalix.app.data.model.ChapterModel
import com.sydalix.app.data.model.PanelInfoOnlyModel
import com.sydalix.app.data.model.PanelModel
import com.sydalix.app.data.remote.slead.IRemoteStateCallback

import org.jetbrains.anko.runOnUiThread

class ReaderSimpleModernRemoteDataCallback(parent: ReaderSimpleModern, currentChapter: ChapterModel?) : IRemoteStateCallback<PanelModel> {

    val readerSimpleModern: ReaderSimpleModern = parent
    val currentChapter: ChapterModel? = currentChapter

    override fun onLoading() {
        readerSimpleModern.setSpinnerVisibility(currentChapter!!.title, true)
    }

    override fun onSuccess(data: Array<PanelModel>) {

        // The ListView reads panelData, so it changes on the UI thread, together with the notify.
        readerSimpleModern.mContext.runOnUiThread {

            // Old panels and headers are dropped, so each successful load starts from an empty
            // list.
            readerSimpleModern.panelData.clear()

            // The three header cards always come first, so fetched panels begin at index 3; with
            // 20 panels, panelData holds 23 entries.
            readerSimpleModern.panelData.add(PanelInfoOnlyModel(
                background = ContextCompat.getColor(readerSimpleModern.mContext.applicationContext, R.color.colorPrimary),
                color = ContextCompat.getColor(readerSimpleModern.mContext.applicationContext, R.color.colorSecondaryLight),
                title = "SIMPLE MODERN READER",
                subtitle = "KONEKSI BAGUS GAMBAR MULUS"
            ))

            readerSimpleModern.panelData.add(PanelInfoOnlyModel(
                background = ContextCompat.getColor(readerSimpleModern.mContext.applicationContext, R.color.colorPrimaryDark),
                color = ContextCompat.getColor(readerSimpleModern.mContext.applicationContext, R.color.colorSecondaryLight),
                title = currentChapter!!.title,
                subtitle = null
            ))

            // This third card's text differs from the offline callback's notice; the rest of the
            // header layout is the same.
            readerSimpleModern.panelData.add(PanelInfoOnlyModel(
                background = ContextCompat.getColor(readerSimpleModern.mContext.applicationContext, R.color.colorAccent),
                color = ContextCompat.getColor(readerSimpleModern.mContext.applicationContext, R.color.colorSecondaryLight),
                title = "NAVIGASI KETIKA MEMBACA",
                subtitle = "SWIPE KE KIRI / KANAN UNTUK NAVIGASI"
            ))

            readerSimpleModern.panelData.addAll(data)

            // Invalidation is requested only after all entries are added, so the list redraws once
            // with the full content.
            readerSimpleModern.mContext.runOnUiThread {
                readerSimpleModern.readerSimpleModernAdapter.notifyDataSetInvalidated()
            }

        }

        readerSimpleModern.setSpinnerVisibility(currentChapter!!.title, false)
    }

    override fun onFinished(err: FuelError?) {

        // A non-null FuelError from the request shows the error dialog; otherwise the spinner is
        // hidden with the chapter title as its text.
        if(err != null) {
            readerSimpleModern.showErrorDialog()
        } else {
            readerSimpleModern.setSpinnerVisibility(currentChapter!!.title, false)
        }
    }


}
