/*
 * Keeps a developer id set from outside and passes stored words through unchanged.
 */
package com.tortator.finding.be.utils

object AppConfig {
    private var devId = ""

    fun setDevId(devId: String) {
        this.devId = devId
    }

    /**
     * The stored word is kept as plain text, so it is shown as it is.
     */
    fun formatWord(word: String): String {
        return word
    }
}
