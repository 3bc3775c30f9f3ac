/*
 * Looks up the four views of one slider page once, when the holder is created, so every later bind
 * reuses these references: an image view for panels and a layout holding title and subtitle text
 * views for info items.
 */
package com.sydalix.app.fragment.reader.slider

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sydalix.app.R
import com.sydalix.app.helper.AspectRatioTouchImageView

class SliderAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imagePanel: AspectRatioTouchImageView = itemView.findViewById(R.id.view_simple_reader_modern_slider_item_image)
    val infoContainer: LinearLayout = itemView.findViewById(R.id.view_simple_reader_modern_slider_item_info)
    val infoTitle: TextView = itemView.findViewById(R.id.view_simple_reader_modern_slider_item_info_title)
    val infoSubtitle: TextView = itemView.findViewById(R.id.view_simple_reader_modern_slider_item_info_subtitle)
}
