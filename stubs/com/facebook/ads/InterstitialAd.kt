// Stand-in for Facebook Audience Network's InterstitialAd (see Ad.kt): show() draws nothing, logs the
// placement and tells the listener that the ad was shown and then dismissed.
package com.facebook.ads

import android.content.Context
import android.util.Log

class InterstitialAd(context: Context, override val placementId: String) : Ad {
    private var listener: InterstitialAdListener? = null
    var isAdLoaded = false
        private set

    fun setAdListener(listener: InterstitialAdListener) {
        this.listener = listener
    }

    override fun loadAd() {
        // The load succeeds or fails inside this call, while the real ad answers later, after a
        // network request.
        isAdLoaded = !AdSettings.failLoads
        if (isAdLoaded) listener?.onAdLoaded(this) else listener?.onError(this, AdError.NO_FILL)
    }

    fun show(): Boolean {
        if (!isAdLoaded) return false
        isAdLoaded = false
        Log.i("InterstitialAd", "shown: $placementId")
        listener?.onInterstitialDisplayed(this)
        listener?.onInterstitialDismissed(this)
        return true
    }

    override fun destroy() {
        listener = null
        isAdLoaded = false
    }
}
