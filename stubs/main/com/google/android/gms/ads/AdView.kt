// Stand-in for Mobile Ads' AdView (com.google.android.gms.ads): a plain box reading "Ad",
// inflatable from a layout; loadAd has nothing to load here.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs) {

    init {
        text = "Ad"
    }

    fun loadAd(request: AdRequest) {
    }
}
