// Stand-in for Mobile Ads' MobileAds (com.google.android.gms.ads): ads are not served here;
// initialize has nothing to set up.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, appId: String) {
    }
}
