// Stand-in for Google Mobile Ads' banner view (see MobileAds.kt): an empty view whose load completes
// at once.
package com.google.android.gms.ads

import android.content.Context
import android.widget.FrameLayout

class AdView(context: Context) : FrameLayout(context) {
    var adSize: AdSize? = null
    var adUnitId: String? = null
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) {
        // Ignores the request and never reports a failure to load.
        adListener?.onAdLoaded()
    }
}
