// Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service that is not rebuilt:
// nothing goes to a network. Only the members the app calls.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    /**
     * Does nothing with either argument.
     */
    @JvmStatic
    fun initialize(context: Context, applicationCode: String) {
    }
}
