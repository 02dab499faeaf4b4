/*
 * Holds a prompt with expected and given answers, judged by exact match.
 */
package com.tortator.finding.be.model

class AnswerCheck {
    var prompt: String? = null
    var expected: String? = null
    var given: String? = null

    fun isCorrect(): Boolean {
        // Structural string equality: case or spacing differences count as wrong, and two nulls
        // count as correct.
        return expected == given
    }
}
