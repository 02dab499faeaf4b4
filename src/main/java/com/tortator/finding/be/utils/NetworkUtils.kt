/*
 * Holds the connectivity check and the rate-app prompt. init must run before isRated or
 * showRateDialog, because both read the lateinit preferences and would throw otherwise. The
 * "rated" flag that the dialog writes is the value isRated reports.
 */
package com.tortator.finding.be.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Uri
import android.preference.PreferenceManager
import com.tortator.finding.be.R

object NetworkUtils {
    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context)
    }

    fun isNetworkConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the safe call gives null, which is not equal to true, so offline
        // reads as false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    fun isRated() = preferences.getBoolean("rated", false)

    /**
     * Rating opens the app's store page (its web page when no store app takes it) and is
     * remembered; the other button leaves the activity.
     */
    fun showRateDialog(activity: Activity) {
        AlertDialog.Builder(activity)
                .setTitle(R.string.title_rate)
                .setMessage(R.string.mess_rate)
                .setPositiveButton(R.string.rate) { _, _ ->
                    preferences.edit().putBoolean("rated", true).apply()
                    try {
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}")))
                    } catch (e: Exception) {
                        // Reached when starting the market: URI throws, for example when no
                        // installed app handles it.
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${activity.packageName}")))
                    }
                }
                .setNegativeButton(R.string.exit) { _, _ -> activity.finish() }
                .show()
    }
}
