// Stand-in for Realm Java's RealmConfiguration (see Realm.kt): only the bundled asset file is kept.
package io.realm

class RealmConfiguration private constructor(internal val assetFile: String?) {
    class Builder {
        private var assetFile: String? = null

        fun assetFile(assetFile: String): Builder {
            this.assetFile = assetFile
            return this
        }

        /**
         * Without an asset file, reads throw; Realm would create an empty database.
         */
        fun build() = RealmConfiguration(assetFile)
    }
}
