/*
 * Fills an ad container. A Facebook rectangle goes in first, and only when it reports a load error
 * is it removed. If a Google unit id resource was given, a Google medium rectangle is then added
 * in its place. Both ids are string resource ids read through the context, and nothing at all is
 * added once the remove-ads flag is stored.
 */
package com.tortator.finding.be.utils

import android.content.Context
import android.view.ViewGroup
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.tortator.finding.be.utils.purchase.isPurchased

object AdsHelper {
    /**
     * Puts Facebook's ad view into the container; when it fails to load and a Google unit is given,
     * Google's takes its place. Nothing is loaded once the ads are removed.
     */
    fun loadAds(context: Context, container: ViewGroup, fbPlacement: Int, ggUnit: Int? = null) {
        if (isPurchased(context)) return

        // The view is added before loading, so the container holds it while the request is
        // pending.
        val fbAdView = com.facebook.ads.AdView(context, context.getString(fbPlacement), com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250)
        fbAdView.setAdListener(object : com.facebook.ads.AdListener {
            override fun onError(ad: Ad, adError: AdError) {
                // Removed first so that the Google view does not sit beside the failed one.
                container.removeView(fbAdView)
                if (ggUnit != null) {
                    loadGoogleAd(context, container, ggUnit)
                }
            }

            override fun onAdLoaded(ad: Ad?) {
            }

            override fun onAdClicked(ad: Ad?) {
            }

            override fun onLoggingImpression(ad: Ad?) {
            }
        })
        container.addView(fbAdView)
        fbAdView.loadAd()
    }

    /**
     * Passes no Google unit, so a failed load leaves the container empty.
     */
    fun loadFbNativeBanner(context: Context, container: ViewGroup, placement: Int) {
        loadAds(context, container, placement)
    }

    /**
     * Called only from the Facebook error path.
     */
    private fun loadGoogleAd(context: Context, container: ViewGroup, unit: Int) {
        val adView = AdView(context)
        adView.adSize = AdSize.MEDIUM_RECTANGLE
        adView.adUnitId = context.getString(unit)
        container.addView(adView)
        adView.loadAd(AdRequest.Builder().build())
    }
}
