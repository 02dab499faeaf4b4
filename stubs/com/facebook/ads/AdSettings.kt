// Stand-in for Facebook Audience Network's settings (see Ad.kt): a test sets failLoads to make every
// load fail, as with no fill.
package com.facebook.ads

object AdSettings {
    @JvmStatic
    var failLoads = false
}
