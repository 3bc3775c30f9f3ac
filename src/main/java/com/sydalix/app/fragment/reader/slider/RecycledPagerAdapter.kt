/*
 * Gives a ViewPager adapter RecyclerView-style holder reuse. Pages removed in destroyItem are
 * queued, and instantiateItem takes a holder from that queue before creating a new one, then binds
 * it to the requested position.
 */
package com.sydalix.app.fragment.reader.slider

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import java.util.LinkedList
import java.util.Queue

abstract class RecycledPagerAdapter<VH : RecyclerView.ViewHolder> : PagerAdapter() {
    /**
     * Holds holders whose views were removed, reused first in, first out.
     */
    var destroyedItems: Queue<VH> = LinkedList()
    abstract fun onBindViewHolder(viewHolder: VH, position: Int)
    abstract fun onCreateViewHolder(parent: ViewGroup): VH
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // poll returns null when the queue is empty, and that case leads to creating a new holder.
        val recycledHolder = destroyedItems.poll()
        return if (recycledHolder != null) {
            container.addView(recycledHolder.itemView)
            onBindViewHolder(recycledHolder, position)
            recycledHolder
        } else {
            val holder: VH = onCreateViewHolder(container)
            onBindViewHolder(holder, position)
            container.addView(holder.itemView)
            holder
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val holder = `object` as VH
        container.removeView(holder.itemView)
        destroyedItems.add(holder)
    }


    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Matches by identity, because the holder returned from instantiateItem is the pager's key
        // for that page.
        return (`object` as VH).itemView === view
    }
}
