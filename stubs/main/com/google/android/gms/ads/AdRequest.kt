// Stand-in for Mobile Ads' AdRequest (com.google.android.gms.ads): a request for a banner, made by
// its Builder.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}
