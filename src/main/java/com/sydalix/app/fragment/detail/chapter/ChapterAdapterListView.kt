/*
 * Binds a list of ChapterModel rows to a ListView, reusing inflated rows through a ListRowHolder
 * kept in each view's tag. Callers push read and download state through the setters, which copy
 * the lists; rows reflect the new state only when getView next runs for that position. A bound row
 * shows the title, a relative time, a checkbox that writes back to the model, a read or unread
 * colour, and at most one download-state indicator. All of these are matched to items by exact
 * chapterNumber.
 */
package com.sydalix.app.fragment.detail.chapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.core.content.ContextCompat
import com.sydalix.app.R
import com.sydalix.app.data.model.ChapterAlreadyReadModel
import com.sydalix.app.data.model.ChapterDownloadModel
import com.sydalix.app.data.model.ChapterModel
import org.ocpsoft.prettytime.PrettyTime
import java.text.SimpleDateFormat
import java.util.Locale

class ChapterAdapterListView(
    context: Context,
    chapterData: ArrayList<ChapterModel>,
    private val mListener: (item: ChapterModel) -> Unit
) :
    BaseAdapter() {

    private val mContext = context;
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var items: List<ChapterModel> = chapterData
    private var offlineOnly: Boolean = false

    /**
     * These lookup lists are filled by the setters below, and getView searches them linearly by
     * chapterNumber for every row it binds.
     */
    private val chapterAlreadyReadData = mutableListOf<ChapterAlreadyReadModel>()
    private val chapterDownloadModelDataDownloading = mutableListOf<ChapterDownloadModel>()
    private val chapterDownloadModelDataDownloaded = mutableListOf<ChapterDownloadModel>()
    private val chapterDownloadModelDataFailure = mutableListOf<ChapterDownloadModel>()

    fun setOfflineOnly(flag: Boolean) {
        offlineOnly = flag
    }

    fun setChapterAlreadyRead(chapterAlreadyReadData: List<ChapterAlreadyReadModel>) {
        this.chapterAlreadyReadData.clear()
        this.chapterAlreadyReadData.addAll(chapterAlreadyReadData)
    }

    fun setChapterDownloading(chapterDownloadModelDataDownloading: List<ChapterDownloadModel>) {
        this.chapterDownloadModelDataDownloading.clear()
        this.chapterDownloadModelDataDownloading.addAll(chapterDownloadModelDataDownloading)
    }

    fun setChapterDownloaded(chapterDownloadModelDataDownloaded: List<ChapterDownloadModel>) {
        this.chapterDownloadModelDataDownloaded.clear()
        this.chapterDownloadModelDataDownloaded.addAll(chapterDownloadModelDataDownloaded)
    }

    fun setChapterDownloadFailure(chapterDownloadModelDataFailure: List<ChapterDownloadModel>) {
        this.chapterDownloadModelDataFailure.clear()
        this.chapterDownloadModelDataFailure.addAll(chapterDownloadModelDataFailure)
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        val rowView: View
        val holder: ListRowHolder

        // A new row is inflated only when the ListView has no recycled view to offer; otherwise
        // the holder stored in its tag is reused.
        if (convertView == null) {
            val view = inflater.inflate(R.layout.fragment_chapter_listview, parent, false)
            holder = ListRowHolder(view)
            rowView = view
            rowView.tag = holder
        } else {
            rowView = convertView
            holder = convertView.tag as ListRowHolder
        }

        try {
            // The listener is replaced before isChecked is set because a recycled row still
            // carries the previous item's listener, and setting isChecked first would write this
            // row's state into that other item.
            holder.checkBox.setOnCheckedChangeListener { buttonView, isChecked -> items[position].isChecked = isChecked }
            holder.checkBox.isChecked = items[position].isChecked
            holder.title.text = items[position].title;
            // The stored time must match the yyyy-MM-dd HH:mm:ss pattern; a missing or mismatched
            // value throws, and the rest of this block, including the click listener and status
            // marks, is then skipped for this row.
            holder.time.text =
                PrettyTime().format(
                    SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss",
                        Locale.getDefault()
                    ).parse(items[position].time)
                )

            rowView.setOnClickListener { mListener(items[position]) }

            doMarkChapterAlreadyRead(position, holder)
            doMarkOfflineChapterStatus(position, holder)


        } catch (e: Exception) {
            e.printStackTrace()
        }

        return rowView
    }

    /**
     * The match is exact and case-sensitive, so a read record for "10" does not mark a chapter
     * numbered "10.0".
     */
    private fun doMarkChapterAlreadyRead(position: Int, rows: ListRowHolder) {
        val itemRead = chapterAlreadyReadData.find {
            it.chapterNumber.equals(
                items[position].chapterNumber,
                ignoreCase = false
            )
        }

        // Both branches set a colour, so a recycled row never keeps the grey of a previously bound
        // read chapter.
        if (itemRead != null) {
            rows.title.setTextColor(Color.LTGRAY)
            rows.time.setTextColor(Color.LTGRAY)
        } else {
            rows.title.setTextColor(
                ContextCompat.getColor(
                    mContext.applicationContext,
                    R.color.colorPrimary
                )
            )
            rows.time.setTextColor(ContextCompat.getColor(mContext.applicationContext, R.color.colorPrimary))
        }
    }

    /**
     * Indicators follow a precedence of downloading over downloaded over failure, so a chapter in
     * both the downloaded and failure lists shows only the downloaded icon. Each branch also sets
     * GONE, so recycled rows lose stale icons.
     */
    private fun doMarkOfflineChapterStatus(position: Int, rows: ListRowHolder) {
        val itemDownloading = chapterDownloadModelDataDownloading.find {
            it.chapterNumber.equals(
                items[position].chapterNumber,
                ignoreCase = false
            )
        }

        if (itemDownloading != null) {
            rows.offlineDownloading.visibility = View.VISIBLE
        } else {
            rows.offlineDownloading.visibility = View.GONE
        }

        val itemDownloaded = chapterDownloadModelDataDownloaded.find {
            it.chapterNumber.equals(
                items[position].chapterNumber,
                ignoreCase = false
            )
        }

        if (itemDownloaded != null && itemDownloading == null) {
            rows.offlineDownloaded.visibility = View.VISIBLE
        } else {
            rows.offlineDownloaded.visibility = View.GONE
        }

        val itemFailure = chapterDownloadModelDataFailure.find {
            it.chapterNumber.equals(
                items[position].chapterNumber,
                ignoreCase = false
            )
        }

        if (itemFailure != null && itemDownloading == null && itemDownloaded == null) {
            rows.offlineFailure.visibility = View.VISIBLE
        } else {
            rows.offlineFailure.visibility = View.GONE
        }

    }
}
