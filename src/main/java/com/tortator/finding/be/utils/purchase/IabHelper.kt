/*
 * Drives one purchase at a time against Play's billing service. startSetup binds the service and
 * reports whether version 3 in-app billing is supported. launchPurchaseFlow asks for a buy intent
 * and starts it for a result under REQUEST_CODE. The activity must forward its onActivityResult to
 * handleActivityResult, which turns the returned extras into a BillingResult and, on success, a
 * Purchase. purchaseListener is the only state linking a launch to its result.
 */
package com.tortator.finding.be.utils.purchase

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Base64
import com.android.vending.billing.IInAppBillingService
import org.json.JSONObject
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * In-app billing (version 3) through Google Play's bound billing service: set-up, the purchase flow
 * and its result. A purchase counts only when its signature verifies against the app's public key.
 */
class IabHelper(context: Context, private val base64PublicKey: String) {
    /**
     * The application context, so the bound connection is not tied to an activity.
     */
    private val context = context.applicationContext
    /**
     * Null until the connection comes up and again after it drops. launchPurchaseFlow reports
     * billing unavailable while it is null.
     */
    private var service: IInAppBillingService? = null
    /**
     * Set only while a launched flow waits for its result. While it is non-null, a further launch
     * throws.
     */
    private var purchaseListener: OnPurchaseFinishedListener? = null

    interface OnSetupFinishedListener {
        fun onSetupFinished(result: BillingResult)
    }

    interface OnPurchaseFinishedListener {
        fun onPurchaseFinished(result: BillingResult, purchase: Purchase?)
    }

    class IabAsyncInProgressException(message: String) : Exception(message)

    fun startSetup(listener: OnSetupFinishedListener) {
        val connection = object : ServiceConnection {
            override fun onServiceDisconnected(name: ComponentName?) {
                service = null
            }

            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                service = IInAppBillingService.Stub.asInterface(binder)
                // A null binder leaves service null, and the missing response is then reported as
                // BILLING_UNAVAILABLE.
                val response = service?.isBillingSupported(3, context.packageName, ITEM_TYPE_INAPP)
                listener.onSetupFinished(BillingResult(response ?: BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE))
            }
        }
        val intent = Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending")
        /**
         * bindService returning false means no connection will come, so the listener is told at
         * once.
         */
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onSetupFinished(BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"))
        }
    }

    fun launchPurchaseFlow(activity: Activity, sku: String, listener: OnPurchaseFinishedListener) {
        // Checked before anything else, so a second launch before handleActivityResult has run
        // throws even when billing is down.
        if (purchaseListener != null) throw IabAsyncInProgressException("A purchase flow is already in progress")
        // A local copy, so the null check holds for the calls below even if the connection drops
        // meanwhile.
        val service = service
        if (service == null) {
            listener.onPurchaseFinished(BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up"), null)
            return
        }
        val buyIntentBundle = service.getBuyIntent(3, context.packageName, sku, ITEM_TYPE_INAPP, "")
        // Bundle.getInt gives 0 for a missing key, so a bundle without RESPONSE_CODE reads as OK.
        val response = buyIntentBundle.getInt(RESPONSE_CODE)
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onPurchaseFinished(BillingResult(response, "Unable to buy item"), null)
            return
        }
        // Stored only after a good response, so a failed request leaves no flow pending.
        purchaseListener = listener
        val pendingIntent = buyIntentBundle.getParcelable<PendingIntent>("BUY_INTENT")!!
        // The result comes back to this activity's onActivityResult with REQUEST_CODE, and the
        // activity must pass it on.
        activity.startIntentSenderForResult(pendingIntent.intentSender, REQUEST_CODE, Intent(), 0, 0, 0)
    }

    /**
     * Returns false for a result that is not the purchase flow's.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != REQUEST_CODE) return false
        // A result with this request code but no pending flow is claimed and dropped.
        val listener = purchaseListener ?: return true
        // Cleared before the listener runs, so the listener can start another flow.
        purchaseListener = null

        // A missing RESPONSE_CODE extra defaults to OK. Only a null data Intent makes response
        // null.
        val response = data?.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK)
        val purchaseData = data?.getStringExtra("INAPP_PURCHASE_DATA")
        val signature = data?.getStringExtra("INAPP_DATA_SIGNATURE")
        // The cases are tried in order: a cancel wins over everything, then a non-OK result code
        // or no data, then a Play error code, then a missing or unverified signature. For example,
        // RESULT_OK with data whose RESPONSE_CODE is 7 gives BillingResult(7, "Purchase failed").
        val result = when {
            resultCode == Activity.RESULT_CANCELED -> BillingResult(IABHELPER_USER_CANCELLED, "User cancelled")
            resultCode != Activity.RESULT_OK || response == null -> BillingResult(IABHELPER_BAD_RESPONSE, "Bad purchase result")
            response != BILLING_RESPONSE_RESULT_OK -> BillingResult(response, "Purchase failed")
            purchaseData == null || signature == null || !verify(purchaseData, signature) ->
                BillingResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed")
            else -> BillingResult(BILLING_RESPONSE_RESULT_OK)
        }
        // purchaseData is non-null here, because success requires the signature case to pass.
        val purchase = if (result.isSuccess) Purchase(JSONObject(purchaseData!!).getString("productId")) else null
        listener.onPurchaseFinished(result, purchase)
        return true
    }

    private fun verify(purchaseData: String, signature: String): Boolean {
        return try {
            // Any failure, such as a malformed key or signature, lands in the catch and counts as
            // unverified.
            val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)))
            val verifier = Signature.getInstance("SHA1withRSA")
            verifier.initVerify(key)
            // toByteArray encodes as UTF-8, and those bytes are what the signature is checked
            // against.
            verifier.update(purchaseData.toByteArray())
            verifier.verify(Base64.decode(signature, Base64.DEFAULT))
        } catch (e: Exception) {
            false
        }
    }

    companion object {
        const val BILLING_RESPONSE_RESULT_OK = 0
        const val BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3
        const val IABHELPER_BAD_RESPONSE = -1002
        const val IABHELPER_VERIFICATION_FAILED = -1003
        const val IABHELPER_USER_CANCELLED = -1005
        const val RESPONSE_CODE = "RESPONSE_CODE"
        const val ITEM_TYPE_INAPP = "inapp"
        /**
         * The request code that launchPurchaseFlow starts with and handleActivityResult matches.
         * BillingTest expects it to be 10001.
         */
        const val REQUEST_CODE = 10001
    }
}
