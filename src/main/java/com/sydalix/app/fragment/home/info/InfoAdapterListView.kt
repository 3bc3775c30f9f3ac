/*
 * Binds a list of InfoModel entries to ListView rows and reuses recycled row views through a
 * ListRowHolder kept in each view's tag. Each row shows the entry's title and description, plus a
 * cover image that Picasso loads, fits and center-crops, with a progress placeholder while loading
 * and an error drawable on failure. Tapping a row's card passes that row's model to the listener
 * given at construction.
 */
package com.sydalix.app.fragment.home.info

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.sydalix.app.R
import com.sydalix.app.data.model.InfoModel
import com.squareup.picasso.Picasso

class InfoAdapterListView: BaseAdapter {
    private val mListener: (InfoModel) -> Unit
    /**
     * This holds the caller's list itself, so when the caller changes that list and calls
     * notifyDataSetChanged, the rows show the new contents.
     */
    private var items: List<InfoModel>
    private val inflater: LayoutInflater

    override fun getCount(): Int {
        return items.size
    }

    /**
     * The id is just the position, so ids do not stay with an entry when the list changes.
     */
    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getItem(position: Int): Any {
        return items.get(position)
    }

    override fun getView(position: Int, convertView: View?, container: ViewGroup): View {
        var view = convertView
        val holder: ListRowHolder
        if (view == null) {
            // attachToRoot is false because the ListView adds the returned row itself.
            view = inflater.inflate(R.layout.fragment_info_listview, container, false)
            holder = ListRowHolder(view)
            view.tag = holder
        } else {
            holder = view.tag as ListRowHolder
        }

        holder.title.text = items[position].title
        holder.description.text = items[position].description

        Picasso.get()
            .load(items[position].coverImage)
            .fit()
            .centerCrop()
            .error(R.drawable.ic_error)
            .placeholder(R.drawable.ic_progress_animation)
            .into(holder.image)

        // The listener is set again on every bind, so a recycled view reports its current position
        // rather than the one it was first created for.
        holder.card.setOnClickListener{
            mListener(items[position])
        }

        return view!!
    }


    constructor(context: Context, infoData: ArrayList<InfoModel>, mListener: (InfoModel) -> Unit): super() {
        this.items = infoData
        this.mListener = mListener
        this.inflater = LayoutInflater.from(context)
    }
}
