/*
 * Turns stored question text into the text shown on screen.
 */
package com.tortator.finding.be.utils

object TextFormatter {
    /**
     * The question as its TextView shows it: each "\n " mark of the stored text becomes a line
     * break, and text that already holds line breaks stays as it is.
     */
    fun formatText(sentence: String): String {
        // Matches the literal characters backslash and n followed by a space. Stored text A\n B
        // becomes A, the line separator, then B, while a backslash-n with no space after it stays
        // as it is.
        return sentence.replace("\\n ", System.getProperty("line.separator"))
    }
}
