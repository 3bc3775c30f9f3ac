package com.sydalix.app.fragment.home.info

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.sydalix.app.R

/**
 * Holder for a row in the info list view
 */
internal class ListRowHolder
    (itemView: View) : RecyclerView.ViewHolder(itemView) {
    // Views are looked up once when the holder is created. Each lookup throws if the inflated row
    // lacks one of these ids or the view has another type.
    val title: TextView = itemView.findViewById(R.id.fragment_info_listview_title)
    val description: TextView = itemView.findViewById(R.id.fragment_info_listview_description)
    val image: ImageView = itemView.findViewById(R.id.fragment_info_listview_image)
    val card: CardView = itemView.findViewById(R.id.fragment_info_listview_card)
}
