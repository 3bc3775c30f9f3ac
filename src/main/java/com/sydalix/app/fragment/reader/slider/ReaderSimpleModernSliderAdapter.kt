/*
 * Binds the same three kinds of reader items as the list adapter, but as pages of a pager whose
 * holders are recycled by RecycledPagerAdapter. The page count does not come from the list. It
 * stays zero until setItemCount is called, and because onBindViewHolder reads items by position,
 * the count must not exceed the list size. Each bind branches on the item's runtime type to show a
 * remote image, a local file image or a colored text block.
 */
package com.sydalix.app.fragment.reader.slider

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sydalix.app.R
import com.sydalix.app.data.model.ChapterDownloadModel
import com.sydalix.app.data.model.PanelInfoOnlyModel
import com.sydalix.app.data.model.PanelModel
import com.squareup.picasso.Picasso
import java.io.File

class ReaderSimpleModernSliderAdapter(context: Context, panelData: ArrayList<Any>):
    RecycledPagerAdapter<SliderAdapterViewHolder>() {

    /**
     * Starts at zero, so the pager shows no pages until a count is set.
     */
    private var itemsCount = 0
    private var items: List<Any> = panelData

    fun setItemCount(value: Int){itemsCount = value}

    override fun getCount(): Int { return itemsCount }

    override fun onCreateViewHolder(parent: ViewGroup): SliderAdapterViewHolder {
        // Inflated with no parent; the base class adds the view to the container itself in
        // instantiateItem.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_simple_reader_modern_slider_item, null)
        return SliderAdapterViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: SliderAdapterViewHolder, position: Int) {
        if (items[position] is PanelModel) {
            // Holders come back from the recycle queue, so both visibilities are reset on every
            // bind.
            viewHolder.infoContainer.visibility = View.GONE
            viewHolder.imagePanel.visibility = View.VISIBLE
            Picasso.get()
                    .load(((items[position]) as PanelModel).url)
                    .error(R.drawable.ic_error)
                    .placeholder(R.drawable.ic_progress_animation)
                    .into(viewHolder.imagePanel)
        }else if (items[position] is ChapterDownloadModel) {
            viewHolder.infoContainer.visibility = View.GONE
            viewHolder.imagePanel.visibility = View.VISIBLE
            // The url here is a local file path, and a null value makes the !! throw.
            val fileDir = (items[position] as ChapterDownloadModel).url!!
            val file = File(fileDir)
            val fileUri = Uri.fromFile(file)
            viewHolder.imagePanel.setImageURI(fileUri)
        }else if (items[position] is PanelInfoOnlyModel) {
            viewHolder.imagePanel.visibility = View.GONE
            viewHolder.infoContainer.visibility = View.VISIBLE
            val model: PanelInfoOnlyModel = items[position] as PanelInfoOnlyModel
            // A missing title or subtitle hides its view so that no text from an earlier page
            // remains.
            if (model.title != null) {
                viewHolder.infoTitle.visibility = View.VISIBLE
                viewHolder.infoTitle.text = model.title
                viewHolder.infoTitle.setTextColor(model.color)
            } else {
                viewHolder.infoTitle.visibility = View.GONE
            }
            if (model.subtitle != null) {
                viewHolder.infoSubtitle.visibility = View.VISIBLE
                viewHolder.infoSubtitle.text = model.subtitle
                viewHolder.infoSubtitle.setTextColor(model.color)
            } else {
                viewHolder.infoSubtitle.visibility = View.GONE
            }
            viewHolder.infoContainer.setBackgroundColor(model.background)
        }
    }
}
