/*
 * Lists the categories of one level in a RecyclerView, opens TestActivity when one is tapped, and
 * may show a full-screen ad when a test returns. A Facebook interstitial is loaded as soon as the
 * view exists. If it fails, a Google interstitial is created and loaded instead, and each kind
 * reloads itself after it is closed. onActivityResult refreshes the list on every return and
 * counts only returns with request code 1000. Once two such returns have piled up, it shows
 * whichever ad is ready, unless the app is purchased.
 */
package com.tortator.finding.be.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tortator.finding.be.R
import com.tortator.finding.be.adapter.CategoryAdapter
import com.tortator.finding.be.model.Category
import com.tortator.finding.be.ui.activity.TestActivity
import com.tortator.finding.be.utils.purchase.PurchaseChecker
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class CategoryFragment : Fragment(), CategoryAdapter.CategoryClickListener {

    /**
     * The adapter holds this same list, so onActivityResult refills it in place and then notifies
     * the adapter.
     */
    private var categories: List<Category>? = null
    private var adapter: CategoryAdapter? = null

    private var gmsInterstitial: InterstitialAd? = null
    private var fbInterstitial: com.facebook.ads.InterstitialAd? = null

    /**
     * Counts test returns since the last ad was actually shown; it is reset only when an ad shows.
     */
    private var adCounter: Int = 0
    /**
     * Subject key passed to Category.findBySubject, both on view creation and on every refresh.
     */
    private var level = "beginner"

    companion object {
        fun newInstance(level: String): CategoryFragment {
            val fragment = CategoryFragment()
            fragment.level = level
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (activity != null) {
            // The listener is set before loadAd, so a load failure reaches onError and triggers
            // the Google fallback.
            fbInterstitial = com.facebook.ads.InterstitialAd(activity, getString(R.string.adsFb_Popup))
            fbInterstitial?.setAdListener(CategoryInterstitialListener(this))
            fbInterstitial?.loadAd()
        }

        categories = Category.findBySubject(level)


        adapter = CategoryAdapter(activity!!, categories!!)
        adapter?.listener = this
        view.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(activity)
        view.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }

    class CategoryInterstitialListener(private val fragment: CategoryFragment) : InterstitialAdListener {
        override fun onInterstitialDisplayed(ad: Ad) {
        }

        override fun onAdClicked(ad: Ad?) {
        }

        override fun onInterstitialDismissed(ad: Ad) {
            // Loads a fresh ad after this one is dismissed, so a later onActivityResult can show
            // it.
            fragment.fbInterstitial!!.loadAd()
        }

        override fun onError(ad: Ad, adError: AdError) {
            // Each call builds a new Google interstitial and replaces any earlier one.
            fragment.loadGmsInterstitial()
        }

        override fun onAdLoaded(ad: Ad?) {
        }

        override fun onLoggingImpression(ad: Ad?) {
        }
    }

    class CategoryAdListener(private val fragment: CategoryFragment) : AdListener() {
        override fun onAdClosed() {
            // Requests a new ad after closing only when none is loading or already loaded.
            if (!fragment.gmsInterstitial!!.isLoading && !fragment.gmsInterstitial!!.isLoaded) {
                val adRequest = AdRequest.Builder().build()
                fragment.gmsInterstitial?.loadAd(adRequest)
            }
        }
    }

    override fun onItemClick(categoryId: Int) {
        val testActivityIntent = Intent(activity, TestActivity::class.java).apply {
            putExtra("catId", categoryId)
        }
        // onActivityResult counts a finished test only for request code 1000.
        startActivityForResult(testActivityIntent, 1000)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        (categories as ArrayList<Category>).clear()
        (categories as ArrayList<Category>).addAll(Category.findBySubject(level))
        adapter?.notifyDataSetChanged()

        if (requestCode == 1000) {
            adCounter++
        } else {
            return
        }

        // Example: the first return makes the counter 1 and stops here; the second makes it 2 and
        // goes on; if no ad is ready, it stays 2 and the next return tries again at 3.
        if (adCounter < 2)
            return

        if (PurchaseChecker.isPurchased(activity))
            return

        try {
            // The Facebook ad comes first, and returning after showing it keeps both ads from
            // showing at once.
            if (fbInterstitial != null) {
                if (fbInterstitial!!.isAdLoaded) {
                    fbInterstitial?.show()
                    adCounter = 0
                    return
                }
            }

            if (gmsInterstitial != null) {
                if (gmsInterstitial!!.isLoaded) {
                    gmsInterstitial!!.show()
                    adCounter = 0
                }
            }
        } catch (ex: Exception) {

        }
    }

    override fun onDestroy() {
        gmsInterstitial = null
        fbInterstitial?.destroy()
        super.onDestroy()
    }

    override fun onDetach() {
        gmsInterstitial = null
        fbInterstitial?.destroy()
        super.onDetach()
    }


    /**
     * Called only from the Facebook error callback; the ad unit id must be set before the request
     * is built and sent.
     */
    private fun loadGmsInterstitial() {
        if (activity != null) {
            gmsInterstitial = InterstitialAd(activity)
            gmsInterstitial?.adUnitId = getString(R.string.adsGg_Popup)
            if (!gmsInterstitial!!.isLoading && !gmsInterstitial!!.isLoaded) {
                val adRequest = AdRequest.Builder().build()
                gmsInterstitial?.loadAd(adRequest)
            }
            gmsInterstitial?.adListener = CategoryAdListener(this)
        }
    }
}
