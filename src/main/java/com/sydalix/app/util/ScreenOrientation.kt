/*
 * Chooses a grid column count from the gridStyleType default preference and the current display
 * rotation. getGridSpanSize maps each style to a portrait and landscape pair, and
 * getGridSpanSizeByRequest picks one of the two. Example: style "4" on a display at ROTATION_90
 * gives 5 columns, and at ROTATION_0 gives 3.
 */
package com.sydalix.app.util

import android.content.Context
import android.preference.PreferenceManager
import android.view.Surface
import android.view.WindowManager

class ScreenOrientation {
    companion object {
        fun getGridSpanSize(context: Context): Int {
            val pref = PreferenceManager.getDefaultSharedPreferences(context)
            val chosenStyle: String? = pref.getString("gridStyleType", "1")
            when(chosenStyle) {
                "1" -> {
                    return getGridSpanSizeByRequest(context, 2, 3)
                }
                "2" -> {
                    return getGridSpanSizeByRequest(context, 2, 4)
                }
                "3" -> {
                    return getGridSpanSizeByRequest(context, 3, 4)
                }
                "4" -> {
                    return getGridSpanSizeByRequest(context, 3, 5)
                }
                "5" -> {
                    return getGridSpanSizeByRequest(context, 4, 5)
                }
                "6" -> {
                    return getGridSpanSizeByRequest(context, 1, 2)
                }
            }
            // A null or unrecognised style uses the same 2 and 3 pair as style "1".
            return getGridSpanSizeByRequest(context, 2, 3)
        }

        private fun getGridSpanSizeByRequest(context: Context, portrait: Int, landscape: Int): Int {
            val orientation: Int
            val windowManager: WindowManager = (context.getSystemService(Context.WINDOW_SERVICE)) as WindowManager
            // This rotation is measured from the display's natural orientation, so on a device
            // whose natural orientation is landscape, ROTATION_0 still returns the portrait count.
            orientation = windowManager.defaultDisplay!!.orientation
            // ROTATION_0 and ROTATION_180 give the portrait count; ROTATION_90, ROTATION_270 and
            // any other value give the landscape count.
            when (orientation) {
                Surface.ROTATION_0 -> return portrait
                Surface.ROTATION_90 -> return landscape
                Surface.ROTATION_180 -> return portrait
                else -> return landscape
            }
        }
    }
}
