/*
 * Reads the stored remove-ads flag. A null context counts as not purchased.
 */
package com.tortator.finding.be.utils.purchase

import android.content.Context
import android.preference.PreferenceManager

/**
 * True once the remove-ads purchase is stored ("hide_ad", written by MainActivity.showRemoveAdsDialog).
 */
fun isPurchased(context: Context?): Boolean {
    return context != null && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hide_ad", false)
}

object PurchaseChecker {
    /**
     * The call is fully qualified because an unqualified isPurchased here would resolve to this
     * member and recurse.
     */
    fun isPurchased(context: Context?) = com.tortator.finding.be.utils.purchase.isPurchased(context)
}
