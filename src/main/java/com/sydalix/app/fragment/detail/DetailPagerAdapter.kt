/*
 * Supplies the three detail-screen tabs, Manga, Chapters and Discuss, to a ViewPager. The tab
 * count and titles live in the companion, so they can be read without an adapter instance. getItem
 * maps the same positions to fragments, so the two when blocks must stay aligned.
 */
package com.sydalix.app.fragment.detail

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.sydalix.app.fragment.detail.chapter.ChapterDiscussFragment
import com.sydalix.app.fragment.detail.chapter.ChapterFragment
import com.sydalix.app.fragment.detail.chapter.ChapterInfoFragment

class DetailPagerAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm) {

    companion object {
        fun getTabCount(): Int {
            return 3
        }

        /**
         * Any position other than 0 or 1, including one out of range, falls through to "Discuss".
         */
        fun getTabTitleByPosition(position: Int): String {

            return when (position) {
                0 -> "Manga"
                1 -> "Chapters"
                else -> "Discuss";
            };
        }
    }

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> ChapterInfoFragment();
            1 -> ChapterFragment();
            else -> ChapterDiscussFragment();
        }
    }

    override fun getCount(): Int {
        return getTabCount();
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return getTabTitleByPosition(position);
    }
}
