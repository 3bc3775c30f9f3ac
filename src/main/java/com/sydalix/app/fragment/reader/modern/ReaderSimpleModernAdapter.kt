/*
 * Builds list rows for a reader from a mixed list of items, showing each row as either an image
 * panel or a text info block. getView reuses a recycled row through the holder stored in the
 * view's tag, then branches on the item's runtime type. A PanelModel loads a remote image with
 * Picasso, a ChapterDownloadModel shows an image from a local file path, and a PanelInfoOnlyModel
 * shows a title and subtitle on a colored background.
 */
package com.sydalix.app.fragment.reader.modern

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.sydalix.app.R
import com.sydalix.app.data.model.ChapterDownloadModel
import com.sydalix.app.data.model.PanelInfoOnlyModel
import com.sydalix.app.data.model.PanelModel
import com.squareup.picasso.Picasso
import java.io.File

class ReaderSimpleModernAdapter(context: Context, panelData: ArrayList<Any>) : BaseAdapter() {

    private val inflater = LayoutInflater.from(context)
    /**
     * Refers to the same list object that was passed in; no copy is made here.
     */
    private var items: List<Any> = panelData

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        // The id is the position itself, so row 3 has id 3.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ListRowHolder
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder is kept in the tag. Otherwise the holder stored at that earlier inflation is
        // reused.
        if (convertView == null) {
            view = inflater.inflate(R.layout.view_simple_reader_modern_item, parent, false)
            holder = ListRowHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ListRowHolder
        }
        if (items[position] is PanelModel) {
            // Both visibilities are set on every bind because a recycled row may have last shown
            // the other kind of item.
            holder.infoContainer.visibility = View.GONE
            holder.imagePanel.visibility = View.VISIBLE
            Picasso.get()
                    .load(((items[position]) as PanelModel).url)
                    .error(R.drawable.ic_error)
                    .placeholder(R.drawable.ic_progress_animation)
                    .into(holder.imagePanel)
        }else if (items[position] is ChapterDownloadModel) {
            holder.infoContainer.visibility = View.GONE
            holder.imagePanel.visibility = View.VISIBLE
            // The url field holds a local file path here, and the !! throws if it is null.
            val fileDir = (items[position] as ChapterDownloadModel).url!!
            val file = File(fileDir)
            val fileUri = Uri.fromFile(file)
            holder.imagePanel.setImageURI(fileUri)
        }else if (items[position] is PanelInfoOnlyModel) {
            holder.imagePanel.visibility = View.GONE
            holder.infoContainer.visibility = View.VISIBLE
            val model: PanelInfoOnlyModel = items[position] as PanelInfoOnlyModel
            // A null title hides its view so that text from a previously bound row does not stay
            // visible.
            if (model.title != null) {
                holder.infoTitle.visibility = View.VISIBLE
                holder.infoTitle.text = model.title
                holder.infoTitle.setTextColor(model.color)
            } else {
                holder.infoTitle.visibility = View.GONE
            }
            if (model.subtitle != null) {
                holder.infoSubtitle.visibility = View.VISIBLE
                holder.infoSubtitle.text = model.subtitle
                holder.infoSubtitle.setTextColor(model.color)
            } else {
                holder.infoSubtitle.visibility = View.GONE
            }
            holder.infoContainer.setBackgroundColor(model.background)
        }
        return view
    }

}
