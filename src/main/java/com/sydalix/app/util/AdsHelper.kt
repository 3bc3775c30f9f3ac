package com.sydalix.app.util

import android.app.Activity
import android.view.View
import androidx.preference.PreferenceManager
import com.anupcowkur.reservoir.Reservoir
import com.anupcowkur.reservoir.ReservoirGetCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

object AdsHelper {
    /**
     * Shows the banner once the server's mangaVersion is cached (MangaRemote stores it) and the
     * user has not turned on disableNewAds; otherwise the banner is hidden.
     */
    fun showMangaVersionIfPossible(activity: Activity, adView: AdView) {
        adView.visibility = View.GONE
        val disableNewAds = PreferenceManager.getDefaultSharedPreferences(activity)
            .getBoolean("disableNewAds", false)
        if (disableNewAds) return

        Reservoir.getAsync("mangaVersion", String::class.java, object : ReservoirGetCallback<String> {
            override fun onSuccess(mangaVersion: String?) {
                if (mangaVersion != null && !activity.isFinishing) {
                    adView.visibility = View.VISIBLE
                    adView.loadAd(AdRequest.Builder().build())
                }
            }

            override fun onFailure(e: Exception) {
            }
        })
    }
}
