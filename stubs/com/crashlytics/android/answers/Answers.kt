// Stand-in for Crashlytics' Answers kit (see io/fabric/sdk/android/Fabric.kt).
package com.crashlytics.android.answers

import io.fabric.sdk.android.Kit

/**
 * Records nothing; the real kit's getInstance and logCustom calls are absent.
 */
class Answers : Kit()
