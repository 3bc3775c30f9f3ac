package com.sydalix.app.fragment.reader

import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

class ReaderSimpleAdapter : PagerAdapter() {
    private val views = ArrayList<View>()

    /**
     * Views no longer in the list are reported as removed, so the pager destroys them.
     */
    override fun getItemPosition(obj: Any): Int {
        val index = views.indexOf(obj)
        return if (index == -1) POSITION_NONE else index
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val v = views[position]
        container.addView(v)
        return v
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // After removeAll the list is empty, and indexing it here would throw.
        if (views.isNotEmpty()) {
            container.removeView(views[position])
        }
    }

    override fun getCount(): Int {
        return views.size
    }

    @JvmOverloads
    fun addView(v: View, position: Int = views.size): Int {
        views.add(position, v)
        return position
    }

    fun removeAll(pager: ViewPager) {
        views.clear()
        // Setting the adapter again makes the pager rebuild its pages from the now empty list.
        pager.adapter = this
    }

    fun removeView(pager: ViewPager, v: View): Int {
        // indexOf gives -1 for a view not in the list, and removeAt(-1) throws.
        return removeView(pager, views.indexOf(v))
    }

    fun removeView(pager: ViewPager, position: Int): Int {
        // ViewPager has no remove method: the adapter is detached first, the view
        // is removed from "views", and the adapter is set on the pager again.
        pager.adapter = null
        views.removeAt(position)
        pager.adapter = this

        return position
    }

    fun getView(position: Int): View {
        return views[position]
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }
}
