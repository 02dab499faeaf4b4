// Stand-in for Google Play's billing service, which is not rebuilt: nothing is owned and nothing can
// be paid. Its buy intent opens a purchase screen that no app provides, so no purchase comes back.
// Only a test's own call to markOwned makes an item owned.
package com.android.vending.billing

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle

class GooglePlayBillingStandIn(private val context: Context) : IInAppBillingService.Stub() {
    private val owned = ArrayList<String>()

    fun markOwned(sku: String) {
        owned.add(sku)
    }

    override fun isBillingSupported(apiVersion: Int, packageName: String, type: String) = 0

    override fun getBuyIntent(apiVersion: Int, packageName: String, sku: String, type: String, developerPayload: String?): Bundle {
        val bundle = Bundle()
        if (sku in owned) {
            bundle.putInt("RESPONSE_CODE", 7)
        } else {
            bundle.putInt("RESPONSE_CODE", 0)
            val purchase = Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku)
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase, PendingIntent.FLAG_IMMUTABLE))
        }
        return bundle
    }

    /**
     * Ignores the type and continuation token and returns only the item list, without the purchase
     * data and signature lists that Google Play adds.
     */
    override fun getPurchases(apiVersion: Int, packageName: String, type: String, continuationToken: String?): Bundle {
        val bundle = Bundle()
        bundle.putInt("RESPONSE_CODE", 0)
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", ArrayList(owned))
        return bundle
    }
}
