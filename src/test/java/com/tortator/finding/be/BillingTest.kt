/*
 * Covers the remove-ads purchase: what start does with nothing owned or with the item owned, an
 * owned item met during the purchase flow, and flows that end cancelled, unsigned or with no data.
 * Each test hands the same billing service object, play, to startApp. Outcomes are read from the
 * drawer menu, the latest alert dialog and the stored flag.
 */
package com.tortator.finding.be

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.design.widget.NavigationView
import com.android.vending.billing.GooglePlayBillingStandIn
import com.tortator.finding.be.utils.purchase.isPurchased
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class BillingTest {
    private val removeAds = "com.tortator.finding.be.removeads"
    private val play = GooglePlayBillingStandIn(app)

    private fun menu(main: Activity) = main.findViewById<NavigationView>(R.id.navigationMain).menu

    /**
     * Null when no alert dialog has been shown.
     */
    private fun adsRemovedTitle() = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title.toString() }

    private fun tapRemoveAds(main: Activity) {
        // Selects the drawer menu item as a tap would, then runs whatever that posted.
        menu(main).performIdentifierAction(R.id.action_remove_ads, 0)
        idle()
    }

    @Test
    fun withNothingOwnedTheStartAsksPlayAndOffersRemoveAds() {
        val main = startApp(play)
        assertTrue(menu(main).findItem(R.id.action_remove_ads).isVisible)
        // One binding means the start bound the billing service.
        assertEquals(1, shadowOf(app).boundServiceConnections.size)
        assertNull(adsRemovedTitle())
    }

    @Test
    fun anOwnedItemIsStoredAndTheNextStartNeitherOffersNorBinds() {
        play.markOwned(removeAds)
        val main = startApp(play)
        assertEquals(app.getString(R.string.title_remove_ads), adsRemovedTitle())
        assertTrue(isPurchased(app))
        // The dialog's positive button finishes the main activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(main.isFinishing)

        // The flag stored by the first start hides the menu item.
        val next = startApp(play)
        assertFalse(menu(next).findItem(R.id.action_remove_ads).isVisible)
        // Still one binding, so the second start does not bind again.
        assertEquals(1, shadowOf(app).boundServiceConnections.size)
    }

    @Test
    fun alreadyOwnedFromThePurchaseFlowShowsAdsRemoved() {
        val main = startApp(play)
        // Marked owned only after start, so the owned item is first met when the purchase flow
        // asks for it.
        play.markOwned(removeAds)
        tapRemoveAds(main)
        assertEquals(app.getString(R.string.title_remove_ads), adsRemovedTitle())
    }

    @Test
    fun theFlowLaunchesAndACancelledOrUnverifiedPurchaseChangesNothing() {
        val main = startApp(play)
        // Carries an OK code and purchase data, but a signature that does not verify against the
        // app's key.
        val unsigned = Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"$removeAds\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl")
        var last: Any? = null
        // Three rounds are run. A cancel with no data gives USER_CANCELLED, RESULT_OK with the
        // unsigned data gives VERIFICATION_FAILED, and RESULT_OK with no data gives BAD_RESPONSE.
        for ((resultCode, data) in listOf(Pair(Activity.RESULT_CANCELED, null), Pair(Activity.RESULT_OK, unsigned), Pair(Activity.RESULT_OK, null))) {
            tapRemoveAds(main)
            val request = shadowOf(main).lastIntentSenderRequest
            assertEquals(10001, request.requestCode)
            // A new request each round shows the previous result cleared the pending flow, since
            // otherwise the launch would throw.
            assertNotSame(last, request)
            last = request
            shadowOf(main).callOnActivityResult(request.requestCode, resultCode, data)
            idle()
            assertNull(adsRemovedTitle())
            assertFalse(isPurchased(app))
        }
    }
}
