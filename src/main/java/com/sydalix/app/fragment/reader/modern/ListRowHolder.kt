/*
 * Caches the image, info container, title and subtitle views of one list row, looking each up by
 * id once when the holder is created so that binding code can reuse them.
 */
package com.sydalix.app.fragment.reader.modern

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sydalix.app.R
import com.sydalix.app.helper.AspectRatioImageView

/**
 * The internal constructor means only code in the same module can create these holders.
 */
class ListRowHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imagePanel: AspectRatioImageView = itemView.findViewById(R.id.view_simple_reader_modern_item_image)
    val infoContainer: LinearLayout = itemView.findViewById(R.id.view_simple_reader_modern_item_info)
    val infoTitle: TextView = itemView.findViewById(R.id.view_simple_reader_modern_item_info_title)
    val infoSubtitle: TextView = itemView.findViewById(R.id.view_simple_reader_modern_item_info_subtitle)
}
