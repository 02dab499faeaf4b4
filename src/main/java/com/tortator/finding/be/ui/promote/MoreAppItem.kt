/*
 * Immutable data for one promoted app: display name, icon drawable resource id, link, and whether
 * its name is emphasised.
 */
package com.tortator.finding.be.ui.promote

class MoreAppItem {
    val appName: String
    val iconRes: Int
    val appUrl: String
    val isBold: Boolean

    /**
     * The three-argument form leaves isBold false.
     */
    constructor(appName: String, iconRes: Int, appUrl: String) {
        this.appName = appName
        this.iconRes = iconRes
        this.appUrl = appUrl
        this.isBold = false
    }

    constructor(appName: String, iconRes: Int, appUrl: String, isBold: Boolean) {
        this.appName = appName
        this.iconRes = iconRes
        this.appUrl = appUrl
        this.isBold = isBold
    }
}
