// Stand-in for Facebook Audience Network's banner view and AdSize (see Ad.kt): an empty view.
package com.facebook.ads

import android.content.Context
import android.widget.LinearLayout

class AdSize private constructor(val height: Int) {
    companion object {
        @JvmField
        val RECTANGLE_HEIGHT_250 = AdSize(250)
    }
}

class AdView(context: Context, override val placementId: String, val adSize: AdSize) : LinearLayout(context), Ad {
    private var listener: AdListener? = null

    fun setAdListener(listener: AdListener) {
        this.listener = listener
    }

    override fun loadAd() {
        // Calls the listener before returning, where the real view answers after a network
        // request.
        if (AdSettings.failLoads) listener?.onError(this, AdError.NO_FILL) else listener?.onAdLoaded(this)
    }

    override fun destroy() {
    }
}
