/*
 * Exercises the main screen with a fresh app for each test. It covers the level sheet, the drawer
 * toggle and back, the rating dialog, the drawer menu's links, the more-apps list and what happens
 * offline. Started activities are read one at a time from the shadow's queue, so each started()
 * call takes the next one.
 */
package com.tortator.finding.be

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.Uri
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private lateinit var main: Activity
    /**
     * The market URI prefix the app tries first for a store page.
     */
    private val store = "market://details?id="
    /**
     * The web prefix used when no app handles the market URI, and also used in the shared text.
     */
    private val web = "https://play.google.com/store/apps/details?id="

    @Before
    fun start() {
        main = startApp()
    }

    /**
     * Pops the next started activity's intent, or gives null when none was started.
     */
    private fun started() = shadowOf(main).nextStartedActivity

    private fun select(item: Int) = main.findViewById<NavigationView>(R.id.navigationMain).menu.performIdentifierAction(item, 0)

    private fun moreApps() = main.findViewById<RecyclerView>(R.id.rcvMoreApp).rows()

    /**
     * With no active network, isNetworkConnected reports false.
     */
    private fun goOffline() = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

    @Test
    fun levelSheetShowsEachLevelsCategories() {
        // Each triple holds the sheet button, the level's label as the rows show it, and the
        // expected row count.
        for ((button, level, count) in listOf(Triple(R.id.btnInter, "intermediate", 2), Triple(R.id.btnAdv, "advance", 2))) {
            main.findViewById<View>(R.id.btnChangeCategory).performClick()
            val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
            // The sheet must close by itself once a level is chosen.
            sheet.findViewById<View>(button)!!.performClick()
            idle()
            assertFalse(sheet.isShowing)
            // The level header shows the label in capitals.
            assertEquals(level.uppercase(), main.text(R.id.txtLevel))
            assertEquals(List(count) { level }, main.categoryRows().map { it.text(R.id.txtName) })
        }
    }

    @Test
    fun toggleOpensAndClosesTheDrawerAndBackClosesIt() {
        val drawer = main.findViewById<DrawerLayout>(R.id.drawerMain)
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
        // The toolbar's ImageButton child is the drawer toggle.
        val toggle = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }

        toggle.performClick()
        // Lets the drawer animation finish before its state is read.
        main.frames()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        toggle.performClick()
        main.frames()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))

        toggle.performClick()
        main.frames()
        // With the drawer open, back only closes it: there is no rating dialog and no finish.
        main.onBackPressed()
        main.frames()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertFalse(main.isFinishing)
    }

    @Test
    fun backAsksForARatingUntilRatedThenLeaves() {
        // The first back, while unrated, shows the rating dialog instead of leaving.
        main.onBackPressed()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Rating opens the store page through the market URI and stores the rated flag.
        assertEquals(store + app.packageName, started().dataString)
        assertFalse(main.isFinishing)

        // Now that the app is rated, back leaves at once.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun leavingTheRatingDialogClosesTheApp() {
        main.onBackPressed()
        // The dialog's other button finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(main.isFinishing)
    }

    @Test
    fun drawerMenuOpensPolicyStorePageAndShare() {
        select(R.id.action_data_policy)
        assertEquals(app.getString(R.string.policy_page), started().dataString)
        select(R.id.action_rate)
        assertEquals(store + app.packageName, started().dataString)

        select(R.id.action_share_app)
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The shared text is the web store link, wrapped in a chooser.
        assertEquals(web + app.packageName, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun moreAppsOpenTheirStorePagesOrTheDeveloperPage() {
        val rows = moreApps()
        // Five app rows and a closing "More App" row.
        assertEquals(6, rows.size)
        val more = rows[5].findViewById<TextView>(R.id.tvAppName)
        assertEquals("More App", more.text.toString())
        // The closing row is drawn in bold.
        assertEquals(Typeface.BOLD, more.typeface.style)

        rows[0].performClick()
        assertEquals(store + app.getString(R.string.package_essay), started().dataString)
        rows[5].performClick()
        assertEquals(app.getString(R.string.dev_page), started().dataString)

        // with no store app, the web page
        shadowOf(app).checkActivities(true)
        val page = Intent(Intent.ACTION_VIEW, Uri.parse(web + app.getString(R.string.package_grammar)))
        // Only the web page resolves, to an activity registered here.
        shadowOf(app.packageManager).addResolveInfoForIntent(page, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        rows[1].performClick()
        // Row 1 falls back to its web page.
        assertEquals(page.dataString, started().dataString)
    }

    @Test
    fun offlineRateAndMoreAppsSaySoAndOpenNothing() {
        goOffline()
        select(R.id.action_rate)
        assertEquals(app.getString(R.string.txt_check_internet), ShadowToast.getTextOfLatestToast())
        // Cleared so the next assertion sees a new toast rather than the first one.
        ShadowToast.reset()
        moreApps()[0].performClick()
        assertEquals(app.getString(R.string.txt_check_internet), ShadowToast.getTextOfLatestToast())
        select(R.id.action_data_policy)
        // While offline, the policy page opens nothing.
        assertNull(started())
    }
}
