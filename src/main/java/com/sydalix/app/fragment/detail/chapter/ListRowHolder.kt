/*
 * Holds the six child views of one chapter list row, each looked up once when the holder is built
 * so callers can reuse them when binding.
 */
package com.sydalix.app.fragment.detail.chapter

import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.sydalix.app.R

internal class ListRowHolder(row: View?) {
    /**
     * If row is null or an id is not found, the safe call yields null and the cast throws, so
     * building the holder fails.
     */
    val title: TextView = row?.findViewById<TextView>(R.id.fragment_chapters_listview_title) as TextView
    val time: TextView = row?.findViewById<TextView>(R.id.fragment_chapters_listview_time) as TextView
    val checkBox: CheckBox = row?.findViewById<CheckBox>(R.id.fragment_chapters_listview_checkbox) as CheckBox
    val offlineDownloaded: LinearLayout = row?.findViewById<LinearLayout>(R.id.fragment_chapters_listview_offline_status_downloaded) as LinearLayout
    val offlineDownloading: LinearLayout = row?.findViewById<LinearLayout>(R.id.fragment_chapters_listview_offline_status_downloading) as LinearLayout
    val offlineFailure: LinearLayout = row?.findViewById<LinearLayout>(R.id.fragment_chapters_listview_offline_status_failure) as LinearLayout
}
