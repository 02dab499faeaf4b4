// Stand-in for Facebook Audience Network (com.facebook.ads), an ad service that is not rebuilt:
// nothing goes to a network; a load completes at once unless a test sets AdSettings.failLoads.
package com.facebook.ads

interface Ad {
    val placementId: String

    fun loadAd()

    fun destroy()
}
