// Stand-in for Google Mobile Ads' InterstitialAd (see MobileAds.kt): a load completes at once; show()
// draws nothing, logs the unit and tells the listener that the ad was shown and closed.
package com.google.android.gms.ads

import android.content.Context
import android.util.Log

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    /**
     * Always false, since every load completes inside loadAd.
     */
    val isLoading = false
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) {
        isLoaded = true
        adListener?.onAdLoaded()
    }

    fun show() {
        if (!isLoaded) return
        isLoaded = false
        Log.i("InterstitialAd", "shown: $adUnitId")
        adListener?.onAdOpened()
        adListener?.onAdClosed()
    }
}
