/*
 * Hosts the main screen: a navigation drawer with a header list of promoted apps, a level label,
 * and a container that shows a CategoryFragment for the chosen level, which the user switches
 * through a bottom sheet. When the purchase check in onCreate reports nothing bought, it shows the
 * remove-ads menu item and binds the store billing service, whose connection callback looks for
 * the remove-ads SKU among owned items. Choosing remove ads builds an IabHelper. Its setup
 * callback launches the purchase flow, and its purchase callback, fed through onActivityResult,
 * ends in showRemoveAdsDialog, which stores the hide_ad preference and closes the activity once
 * acknowledged.
 */
package com.tortator.finding.be.ui.activity

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.preference.PreferenceManager
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import com.android.vending.billing.IInAppBillingService
import com.tortator.finding.be.R
import com.tortator.finding.be.ui.fragment.CategoryFragment
import com.tortator.finding.be.ui.promote.MoreAppAdapter
import com.tortator.finding.be.ui.promote.MoreAppItem
import com.tortator.finding.be.utils.NetworkUtils
import com.tortator.finding.be.utils.purchase.BillingResult
import com.tortator.finding.be.utils.purchase.IabHelper
import com.tortator.finding.be.utils.purchase.Purchase
import com.tortator.finding.be.utils.purchase.isPurchased
import com.google.android.gms.ads.MobileAds

/**
 * The activity itself is the listener for drawer items, promo list taps and both IabHelper
 * callbacks, so every one of those paths calls back into this same instance.
 */
class MainActivity :
        AppCompatActivity(),
        NavigationView.OnNavigationItemSelectedListener,
        MoreAppAdapter.OnMoreAppClickListener,
        IabHelper.OnPurchaseFinishedListener,
        IabHelper.OnSetupFinishedListener
{
    // Stays null until the first remove-ads tap and is rebuilt on each later tap.
    // onPurchaseFinished treats null as disposed, and onActivityResult skips forwarding while it
    // is null.
    private var iabHelper: IabHelper? = null

    // Compared against both the owned-items list from the bound service and the SKU of a completed
    // purchase.
    private val removeAdsSku = "com.tortator.finding.be.removeads"

    // Handed unchanged to the IabHelper constructor on every purchase attempt.
    private var base64PublicKey ="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsiGXbGE6wynZaULw7NQA8oNgVDWKS0F2H3ENJZ/3daSllJzSHWt504svZ9R2UspK5VRJzgSoaxEQqTBNtaolcC4B8UpWNj9O5A/57toADofnxItzr2bGzBAivTTst7/hrLedP3x8slTTGZlo50wLgELkW0094oHxM9V5Od4uRQL9D7q9j/J/4GZ21tlJ8F7RceJoSUUmLhEELboJCWZBzKLYoUA5i0EN0P+1aOeltVdH54jFUksUfTyikLCbYMFEyvF4yzyusiMA/eysgV9xCrM8bdDUc/BfYh4eMshRmhfXjQJvd4SJX5ZyndCV+yycD5vHWsiZR2DTUz1GbWyhsQIDAQAB"

    // Set when the bind completes and cleared on disconnect; onDestroy unbinds only while it is
    // non-null.
    private var billingService: IInAppBillingService? = null

    // Bound only from onCreate, and only when the purchase check returns false.
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
            billingService = null
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            billingService = IInAppBillingService.Stub.asInterface(service)
            try {
                // Queries the owned in-app items; the item list is read only when RESPONSE_CODE is
                // 0.
                val ownedItems = billingService!!.getPurchases(3, packageName, "inapp", null)
                val response = ownedItems.getInt("RESPONSE_CODE")
                if (response == 0) {
                    val ownedPkgs = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST")
                    if (ownedPkgs != null) {
                        // Each owned entry that matches removeAdsSku opens the dialog, so a
                        // duplicate entry would open it once per match.
                        for (i in ownedPkgs.indices) {
                            if (ownedPkgs[i] == removeAdsSku) {
                                showRemoveAdsDialog()
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure of the query is only logged, and the remove-ads menu item stays
                // visible so it can still be bought.
                e.printStackTrace()
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        MobileAds.initialize(this@MainActivity, getString(R.string.app_ads_id))

        // Runs only while not yet purchased: it reveals the remove-ads item and binds the billing
        // service to re-check ownership. A purchased install skips both, so billingService stays
        // null and onDestroy unbinds nothing.
        if (!isPurchased(this@MainActivity)) {
            val navigationView = findViewById<NavigationView>(R.id.navigationMain)
            val menu = navigationView.menu
            val removeAds = menu.findItem(R.id.action_remove_ads)
            removeAds.isVisible = true

            val serviceIntent = Intent("com.android.vending.billing.InAppBillingService.BIND")
            // Setting an explicit package makes the bind intent resolve only to that app's billing
            // service.
            serviceIntent.`package` = "com.android.vending"
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
        }

        val toggle = ActionBarDrawerToggle(
                this,
                findViewById<DrawerLayout>(R.id.drawerMain),
                findViewById<Toolbar>(R.id.toolbar),
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        )

        findViewById<DrawerLayout>(R.id.drawerMain)
                .addDrawerListener(
                        toggle
                )

        // syncState must follow addDrawerListener so the toolbar icon matches the drawer's current
        // open or closed state.
        toggle.syncState()

        // The header layout is inflated into the drawer here, so the promo list lives in the
        // navigation header rather than in the menu.
        val rcvMoreApp = findViewById<NavigationView>(R.id.navigationMain)
                .inflateHeaderView(R.layout.more_app)
                .findViewById<RecyclerView>(R.id.rcvMoreApp)

        val apps = ArrayList<MoreAppItem>()

        apps.add(MoreAppItem("English Essays", R.drawable.essay_256, getString(R.string.package_essay)))
        apps.add(MoreAppItem("English Grammar", R.drawable.grammar_icon_256, getString(R.string.package_grammar)))
        apps.add(MoreAppItem("Vocabulary Builder", R.drawable.voca_builder_256, getString(R.string.package_voca)))
        apps.add(MoreAppItem("TOEFL Practice Test", R.drawable.toefl_test_256, getString(R.string.package_toefl_test)))
        apps.add(MoreAppItem("IELTS Grammar Test", R.drawable.ielts_test_256, getString(R.string.package_ielts_grammar)))
        // The last entry carries the flag that onMoreAppClick reads as isBold, so it opens the
        // developer page instead of a store listing.
        apps.add(MoreAppItem("More App", R.drawable.icon_dev, getString(R.string.dev_page), true))

        // Taps on the list arrive in onMoreAppClick, because this activity is passed as the
        // listener.
        val moreAppAdapter = MoreAppAdapter(apps, this@MainActivity)
        rcvMoreApp.layoutManager = LinearLayoutManager(this)

        rcvMoreApp.adapter = moreAppAdapter

        val navigationView = findViewById<NavigationView>(R.id.navigationMain)
        navigationView.setNavigationItemSelectedListener(this@MainActivity)

        // Runs on every onCreate, so the beginner level is shown again even after the activity is
        // recreated.
        showLevel("beginner")

        // Each tap builds a new BottomSheetDialog and inflates the sheet again, so nothing is kept
        // between openings. Each level button calls showLevel and then dismisses the sheet.
        findViewById<FrameLayout>(R.id.btnChangeCategory).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val dialog = BottomSheetDialog(this@MainActivity)

                val bottomSheetView = layoutInflater.inflate(R.layout.bottom_sheet_category, null)

                bottomSheetView.findViewById<TextView>(R.id.btnBgn).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        showLevel("beginner")
                        dialog.dismiss()
                    }

                })

                bottomSheetView.findViewById<TextView>(R.id.btnInter).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        showLevel("intermediate")
                        dialog.dismiss()
                    }

                })

                bottomSheetView.findViewById<TextView>(R.id.btnAdv).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        showLevel("advance")
                        dialog.dismiss()
                    }

                })

                dialog.setContentView(bottomSheetView)
                dialog.show()
            }

        })
    }

    // Upper-cases the level for the label, so "advance" shows ADVANCE. It then replaces whatever
    // fragment is in mainContainer without adding a back stack entry, so back never returns to a
    // previous level.
    private fun showLevel(level: String) {
        val txtLevel = findViewById<TextView>(R.id.txtLevel)

        txtLevel.text = level.toUpperCase()

        val transaction = supportFragmentManager.beginTransaction()

        transaction.replace(R.id.mainContainer, CategoryFragment.newInstance(level))

        transaction.commit()
    }

    // Always returns true, so every selection, including an unmatched id, is reported as handled.
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {

        when (menuItem.itemId) {
            R.id.action_data_policy -> {
                // With no connection the policy item does nothing, whereas the rate item shows a
                // toast.
                if (NetworkUtils.isNetworkConnected(this@MainActivity)) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.policy_page)))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                }
            }

            R.id.action_rate -> {
                if (NetworkUtils.isNetworkConnected(this@MainActivity)) {
                    try {
                        // The store-scheme intent is tried first. If starting it throws, for
                        // example because no app handles it, the web listing is opened instead,
                        // without the extra flags.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                    } catch (e: Exception) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                    }
                } else {
                    Toast.makeText(
                            this@MainActivity,
                            getString(R.string.txt_check_internet),
                            Toast.LENGTH_SHORT)
                            .show()
                }
            }

            R.id.action_share_app -> {
                // Sharing needs no connection check: it only sends the listing address as plain
                // text through a chooser.
                val appUrl = "https://play.google.com/store/apps/details?id=$packageName"

                val share = Intent(Intent.ACTION_SEND)
                share.type = "text/plain"
                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                share.putExtra(Intent.EXTRA_TEXT, appUrl)
                startActivity(Intent.createChooser(share, getString(R.string.app_name)))
            }

            R.id.action_remove_ads -> {
                if (NetworkUtils.isNetworkConnected(this@MainActivity)) {
                    // A new helper replaces any earlier one on each tap; setup reports to
                    // onSetupFinished, which starts the purchase.
                    iabHelper = IabHelper(this@MainActivity, base64PublicKey)
                    iabHelper?.startSetup(this@MainActivity)
                }
            }
        }

        return true
    }

    // Entries with isBold open the developer page and return early. Others open the store listing,
    // using appUrl as the package id. Offline, only a toast is shown.
    override fun onMoreAppClick(app: MoreAppItem) {
        if (NetworkUtils.isNetworkConnected(this@MainActivity)) {
            if (app.isBold) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.dev_page)))
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)

                return
            }
            val pkg = app.appUrl
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg"))
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            } catch (e: Exception) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$pkg")))
            }
        } else {
            Toast.makeText(
            this@MainActivity,
            getString(R.string.txt_check_internet),
            Toast.LENGTH_SHORT)
            .show()
        }
    }

    // Back first closes an open drawer, then offers the rate dialog for as long as
    // NetworkUtils.isRated is false, and only after that leaves the activity.
    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawerMain)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else if (!NetworkUtils.isRated()) {
            NetworkUtils.showRateDialog(this@MainActivity)
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Unbinds only when billingService is set, which happens only after onServiceConnected has
        // run.
        if (billingService != null) {
            unbindService(serviceConnection)
        }
        super.onDestroy()
    }

    // Reached from both the owned-items check and a finished purchase. The hide_ad flag is saved
    // before the dialog appears, so it is stored even if the dialog is never acknowledged. The
    // dialog cannot be cancelled, and OK finishes the activity.
    fun showRemoveAdsDialog() {
        PreferenceManager.getDefaultSharedPreferences(this@MainActivity).edit().putBoolean("hide_ad", true).apply()

        val builder = AlertDialog.Builder(this@MainActivity)

        builder.setTitle(getString(R.string.title_remove_ads))

        builder.setMessage(getString(R.string.mess_remove_ads))

        builder.setCancelable(false)

        builder.setPositiveButton(getString(R.string.ok), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                finish()
            }
        })

        builder.create().show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Pass on the activity result to the helper for handling
        iabHelper?.handleActivityResult(requestCode, resultCode, data)
    }

    // When setup fails, no purchase is launched. An IabAsyncInProgressException from the launch is
    // only logged.
    override fun onSetupFinished(result: BillingResult) {
        // Is setup successful?
        if(result.isSuccess) {
            try {
                iabHelper?.launchPurchaseFlow(this@MainActivity,
                        removeAdsSku,
                        this@MainActivity)
            } catch (e: IabHelper.IabAsyncInProgressException) {
                e.printStackTrace()
            }
        }
    }

    // The order of checks matters. Already-owned is tested before isFailure, so that response
    // still leads to the dialog. Any other failure returns, and a success shows the dialog only
    // when the purchased SKU equals removeAdsSku.
    override fun onPurchaseFinished(result: BillingResult, purchase: Purchase?) {
        // Have we been disposed of in the meantime? If so, quit.
        if (iabHelper == null) return
        // Response 7 means the item is already owned
        if(result.response == 7) {
            showRemoveAdsDialog()
        } else if (result.isFailure) {
            return
        } else if (purchase!!.sku == removeAdsSku) {
            showRemoveAdsDialog()
        }
    }

}
