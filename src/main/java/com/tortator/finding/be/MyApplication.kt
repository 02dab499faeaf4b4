/*
 * Runs one-time setup when the app process starts. It initialises the ads SDK, makes sure a stored
 * app id exists, and opens a default Realm database seeded from a bundled asset. It also
 * initialises the network helper, sets the developer id, and starts crash and analytics reporting.
 * The preferences instance is published through the companion property, so it can only be read
 * after onCreate has assigned it.
 */
package com.tortator.finding.be

import android.app.Application
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.tortator.finding.be.utils.AppConfig
import com.tortator.finding.be.utils.NetworkUtils
import com.google.android.gms.ads.MobileAds
import io.fabric.sdk.android.Fabric
import io.realm.Realm
import io.realm.RealmConfiguration

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        MobileAds.initialize(applicationContext, getString(R.string.app_ads_id))

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // A missing key returns the empty default, so the `!!` cannot fail here.
        val appId = sharedPreferences.getString("app_id", "")!!
        // Store the bundled app id when none or a malformed one is saved
        if (appId.isEmpty() || appId.length != 50) {
            val editor = sharedPreferences.edit()
            editor.putString("app_id", getString(R.string.app_id))
            editor.apply()
        }

        // Realm.init must run before a RealmConfiguration is built, or the builder throws.
        Realm.init(this)

        // The default Realm is created from the packaged assets.zip file.
        val config = RealmConfiguration.Builder().assetFile("assets.zip").build()
        Realm.setDefaultConfiguration(config)

        NetworkUtils.init(this)
        AppConfig.setDevId(resources.getString(R.string.dev_id))

        Fabric.with(this, Crashlytics())
        Fabric.with(this, Answers())
    }

    companion object {
        /**
         * It is lateinit, so reading it before MyApplication.onCreate throws.
         */
        lateinit var sharedPreferences: SharedPreferences
    }
}
