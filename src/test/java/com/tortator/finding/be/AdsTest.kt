/*
 * Checks where ads appear: on the main list, the test screen and the result header. It also covers
 * the Google fallback, the interstitial count, and that the stored remove-ads flag stops all of
 * them. Each test starts the app fresh through startApp and reads an ad view as the first child of
 * a CardView container.
 */
package com.tortator.finding.be

import android.preference.PreferenceManager
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.View
import com.facebook.ads.AdSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    @After
    fun reset() {
        // Restores successful Facebook loads so that the failing mode does not carry into later
        // tests.
        AdSettings.failLoads = false
    }

    /**
     * The container's first child is the ad view. An empty container gives null.
     */
    private fun adIn(view: View, container: Int) = view.findViewById<CardView>(container).let { if (it.childCount == 0) null else it.getChildAt(0) }

    /** How many interstitials have shown after each of four finished tests, then what each one showed. */
    private fun interstitialsOverFourTests(): List<String> {
        val main = startApp()
        return List(4) {
            leaveTest(main, openTest(main))
            // Read after each leaveTest. With an interstitial after every second finished test,
            // the counts read 0, 1, 1, 2.
            ShadowLog.getLogsForTag("InterstitialAd").size.toString()
        } + ShadowLog.getLogsForTag("InterstitialAd").map { it.msg }
    }

    @Test
    fun sixthCategoryRowTestScreenAndResultListHoldAds() {
        val main = startApp()
        val rows = main.categoryRows()
        assertTrue(adIn(rows[5], R.id.adsContainer) is com.facebook.ads.AdView)
        // Rows 0 to 4 must have empty containers, because only the sixth row carries an ad.
        assertEquals(List(5) { null }, rows.take(5).map { adIn(it, R.id.adsContainer) })

        val test = openTest(main).get()
        assertTrue(adIn(test.window.decorView, R.id.adsTestContainer) is com.facebook.ads.AdView)
        // Ten answers finish the test, so the result list replaces the questions and its first row
        // is the header.
        repeat(10) { answer(test, true) }
        val header = test.findViewById<RecyclerView>(R.id.rcvResult).rows()[0]
        assertTrue(adIn(header, R.id.resultAdsContainerTop) is com.facebook.ads.AdView)
    }

    @Test
    fun googleAdsStandInWhenFacebookFails() {
        // Makes every Facebook load fail, so each error path tries Google instead.
        AdSettings.failLoads = true
        assertTrue(adIn(startApp().categoryRows()[5], R.id.adsContainer) is com.google.android.gms.ads.AdView)
        // The same 0, 1, 1, 2 pattern as with Facebook, but both interstitials shown are the
        // Google unit.
        assertEquals(listOf("0", "1", "1", "2") + List(2) { "shown: " + app.getString(R.string.adsGg_Popup) }, interstitialsOverFourTests())
    }

    @Test
    fun facebookInterstitialAfterEverySecondFinishedTest() {
        assertEquals(listOf("0", "1", "1", "2") + List(2) { "shown: " + app.getString(R.string.adsFb_Popup) }, interstitialsOverFourTests())
    }

    @Test
    fun noAdsOnceRemoved() {
        // commit writes synchronously, so the flag is in place before the app starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("hide_ad", true).commit()
        // All zeros: no interstitial appears after any of the four tests.
        assertEquals(listOf("0", "0", "0", "0"), interstitialsOverFourTests())
        val main = startApp()
        assertEquals(null, adIn(main.categoryRows()[5], R.id.adsContainer))
        assertEquals(null, adIn(openTest(main).get().window.decorView, R.id.adsTestContainer))
    }
}
