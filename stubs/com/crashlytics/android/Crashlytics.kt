// Stand-in for Crashlytics' kit (see io/fabric/sdk/android/Fabric.kt).
package com.crashlytics.android

import io.fabric.sdk.android.Kit

/**
 * Reports nothing; the real kit's static log and logException calls are absent.
 */
class Crashlytics : Kit()
