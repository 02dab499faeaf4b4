// Stand-in for Google Play's in-app billing interface (IInAppBillingService, version 3): only the
// calls that MainActivity and IabHelper make. The service is bound in process, so asInterface casts.
package com.android.vending.billing

import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface

interface IInAppBillingService : IInterface {
    fun isBillingSupported(apiVersion: Int, packageName: String, type: String): Int

    fun getBuyIntent(apiVersion: Int, packageName: String, sku: String, type: String, developerPayload: String?): Bundle

    fun getPurchases(apiVersion: Int, packageName: String, type: String, continuationToken: String?): Bundle

    abstract class Stub : Binder(), IInAppBillingService {
        override fun asBinder(): IBinder = this

        companion object {
            /**
             * A binder from another process gives null here, where the generated AIDL stub would
             * wrap it in a proxy.
             */
            @JvmStatic
            fun asInterface(obj: IBinder?): IInAppBillingService? = obj as? IInAppBillingService
        }
    }
}
