/*
 * Supplies the home screen's pager with four pages, creating a fresh fragment for each position
 * and taking page titles from the companion so tab labels can be read without an adapter instance.
 */
package com.sydalix.app.fragment.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.sydalix.app.fragment.home.bookmark.BookmarkFragment
import com.sydalix.app.fragment.home.download.DownloadFragment
import com.sydalix.app.fragment.home.info.InfoFragment
import com.sydalix.app.fragment.home.timeline.TimelineFragment

class HomePagerAdapter(fm: FragmentManager): FragmentPagerAdapter(fm) {

    companion object {
        val tabCount get() = 4
        fun getTabTitleByPosition(position: Int) = when(position) {
            0 -> "Home"
            1 -> "Bookmark"
            2 -> "Download"
            else -> "Info"
        }
    }

    /**
     * Uses the same position order as getTabTitleByPosition, so any position other than 0, 1 or 2,
     * such as 3, gives InfoFragment, matching the "Info" title.
     */
    override fun getItem(position: Int): Fragment {
        return when(position) {
            0 -> TimelineFragment()
            1 -> BookmarkFragment()
            2 -> DownloadFragment()
            else -> InfoFragment()
        }
    }

    override fun getCount() = tabCount

    override fun getPageTitle(position: Int) = getTabTitleByPosition(position)
}
