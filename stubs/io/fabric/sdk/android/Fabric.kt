// Stand-in for Fabric (io.fabric.sdk.android), the crash-reporting host, which is not rebuilt: it
// keeps the kits it is given and sends nothing.
package io.fabric.sdk.android

import android.content.Context

abstract class Kit

class Fabric private constructor(val kits: List<Kit>) {
    companion object {
        /**
         * Starts no kit and keeps no shared instance; each call makes a new object.
         */
        @JvmStatic
        fun with(context: Context, vararg kits: Kit) = Fabric(kits.toList())
    }
}
