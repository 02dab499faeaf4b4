/*
 * Realm-persisted quiz item: a word, its correct answer, two wrong choices and an optional extra
 * one. findByCategoryId returns all items whose catId equals the argument. getShuffledChoices
 * builds the option list in random order.
 */
package com.tortator.finding.be.model

import com.tortator.finding.be.utils.AppConfig
import com.vicpin.krealmextensions.query
import io.realm.RealmObject

open class Test : RealmObject() {
    companion object {
        fun findByCategoryId(catId: Int) = Test().query(TestQueryBuilder(catId))
    }

    var id: Long = 0
    var catId: Long? = null
    var word: String? = null
    var answer: String? = null
    var distractorA: String? = null
    var distractorB: String? = null
    var extraChoice: String? = null
    var example: String? = null
    var note: String? = null
    var correctOption: String? = null

    /**
     * The stored word is passed through AppConfig.formatWord before display.
     */
    fun getWordText(): String {
        return AppConfig.formatWord(this.word!!)
    }

    /**
     * These getters use !! and throw NullPointerException when the field is unset, so the fields
     * must be filled before use.
     */
    fun getAnswerText(): String {
        return this.answer!!
    }

    fun getDistractorAText(): String {
        return this.distractorA!!
    }

    fun getDistractorBText(): String {
        return this.distractorB!!
    }

    fun getExtraChoiceText(): String {
        return this.extraChoice!!
    }

    /**
     * The result always holds answer, distractorA and distractorB, plus extraChoice when it is
     * non-empty, so it has 3 or 4 entries.
     */
    fun getShuffledChoices(): ArrayList<String> {
        val shuffledChoices = arrayListOf(getAnswerText(), getDistractorAText(), getDistractorBText())
        if (extraChoice != null && extraChoice!!.isNotEmpty()) {
            shuffledChoices.add(getExtraChoiceText())
        }

        // Shuffling in place means each call may return a different order.
        shuffledChoices.shuffle()

        return shuffledChoices
    }
}
