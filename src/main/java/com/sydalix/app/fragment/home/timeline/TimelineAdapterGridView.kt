/*
 * Binds a list of manga entries to grid cards, each showing a title, a relative time, a cover
 * image and an optional label. RecyclerView creates holders through onCreateViewHolder and fills
 * each reused holder in onBindViewHolder from items[position]. A tap on a card passes that card's
 * entry to the listener given to the constructor.
 */
package com.sydalix.app.fragment.home.timeline

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.sydalix.app.R
import com.sydalix.app.data.model.MangaModel
import com.squareup.picasso.Picasso

import java.text.SimpleDateFormat
import java.util.Locale

import org.ocpsoft.prettytime.PrettyTime

/**
 * Adapter for the timeline using RecyclerView (Grid View)
 */
class TimelineAdapterGridView(
    mangaData: ArrayList<MangaModel>,
    private val mListener: (MangaModel) -> Unit
) : RecyclerView.Adapter<TimelineAdapterGridView.MangaViewHolder>() {
    /**
     * The constructor's list itself, not a copy; the adapter never changes it.
     */
    private var items: ArrayList<MangaModel> = mangaData

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The parent supplies the layout params, but the card is not attached because RecyclerView
     * attaches it.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MangaViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.gridview_manga, viewGroup, false)

        return MangaViewHolder(view)
    }

    /**
     * Every field is set again on each bind because holders are reused. One try covers the whole
     * bind, so an exception, such as a time string that does not match "yyyy-MM-dd HH:mm:ss", ends
     * the bind at that step and only prints the stack trace.
     */
    override fun onBindViewHolder(holder: MangaViewHolder, position: Int) {
        try {
            holder.title.text = items[position].title
            val prettyTime = PrettyTime()
            // Parses the stored time in the device locale and formats it relative to now, giving
            // text such as "3 hours ago".
            val timeText = prettyTime.format(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(items[position].time))
            holder.time.text = timeText
            Picasso.get()
                    .load(items[position].coverImage)
                    .fit()
                    .centerCrop()
                    .error(R.drawable.ic_error)
                    .placeholder(R.drawable.ic_progress_animation)
                    .into(holder.image)

            // The lambda reads items[position] when the card is tapped, using the position from
            // this bind.
            holder.itemView.setOnClickListener{mListener(items[position])}

            // The comment count takes priority. Otherwise readStatus 1 or 2 shows the new-chapter
            // note, and any other status hides the label.
            if (items[position].showCommentCount) {
                holder.commentCount.visibility = View.VISIBLE
                holder.commentCount.text = holder.itemView.context.getString(R.string.comment_count,
                        items[position].commentPluginCount)
            } else if (items[position].readStatus == 2 || items[position].readStatus == 1) {
                try {
                    holder.commentCount.visibility = View.VISIBLE
                    holder.commentCount.text = holder.itemView.context.getString(R.string.new_chapter, items[position].hiddenNewChapter)

                    // Status 1 greys the label, and status 2 resets it to the layout colours.
                    if (items[position].readStatus == 1) {
                        holder.commentCount.setTextColor(Color.LTGRAY)
                    } else {
                        holder.commentCount.setTextColor(holder.labelColors)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Hides the label if its text or colour could not be set.
                    holder.commentCount.visibility = View.GONE
                }

            } else {
                holder.commentCount.visibility = View.GONE
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * commentCount must be initialised before labelColors, because labelColors reads its colours.
     */
    inner class MangaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var cv: CardView = itemView.findViewById(R.id.cv)
        internal var image: ImageView = itemView.findViewById(R.id.gridview_manga_image)
        internal var title: TextView = itemView.findViewById(R.id.gridview_manga_title)
        internal var time: TextView = itemView.findViewById(R.id.gridview_manga_time)
        internal var commentCount: TextView = itemView.findViewById(R.id.gridview_manga_comment_count)
        // The label's colours from the layout, for a reused card whose label was greyed.
        internal val labelColors = commentCount.textColors
    }

}
