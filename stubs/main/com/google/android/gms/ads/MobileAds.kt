// Stand-in for Mobile Ads' MobileAds (com.google.android.gms.ads): ads are not served here;
// initialize only records the app id it was given.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    var appId: String? = null
        private set

    @JvmStatic
    fun initialize(context: Context, appId: String) {
        this.appId = appId
    }
}
