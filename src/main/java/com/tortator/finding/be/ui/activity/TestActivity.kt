/*
 * Hosts one TestFragment for the category id passed in the catId extra. From the toolbar menu, it
 * can swap that fragment for a TestListFragment listing only the answered questions, sorted by
 * correctness. The list is pushed on the back stack, so back returns to the test, and leaving by
 * back always reports RESULT_OK to the caller.
 */
package com.tortator.finding.be.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem

import com.tortator.finding.be.R
import com.tortator.finding.be.model.AnswerCheck
import com.tortator.finding.be.ui.fragment.TestFragment
import com.tortator.finding.be.ui.fragment.TestListFragment

import java.util.Collections

class TestActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any menu item can be chosen, which onOptionsItemSelected relies
     * on.
     */
    private lateinit var testFragment: TestFragment

    private var categoryId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarPracticeTest))

        // A missing extra yields category 0.
        categoryId = intent.getIntExtra("catId", 0)

        testFragment = TestFragment.newInstance(categoryId)

        val transaction = supportFragmentManager.beginTransaction()
        transaction
                .add(R.id.container, testFragment)
                .commit()
    }

    override fun onBackPressed() {
        // The result is set before super, so the caller gets OK with an empty intent whether the
        // user pressed back or the home button.
        this.setResult(RESULT_OK, Intent())
        super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_test, menu)

        return true
    }

    override fun onOptionsItemSelected(item:MenuItem):Boolean {
        when(item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.question_list -> {
                // Answers whose given value is an empty string count as unanswered and are
                // dropped; if none remain, nothing is shown.
                if (testFragment.hasAnswers()) {
                    val answeredList = ArrayList<AnswerCheck>()

                    for (answer in testFragment.answers) {
                        if (answer.given != "") {
                            answeredList.add(answer)
                        }
                    }

                    // Collections.sort is stable, so answers with equal isCorrect() results keep
                    // their original order.
                    Collections.sort<AnswerCheck>(answeredList, CorrectAnswerComparator.getInstance())

                    if (answeredList.isNotEmpty()) {
                        val testListFragment = TestListFragment.newInstance(answeredList)

                        val transaction = supportFragmentManager.beginTransaction()
                        transaction.replace(R.id.container, testListFragment).addToBackStack("").commit()
                    }
                }
            }
        }
        // super is still called after handling, so home and question_list also reach the default
        // menu handling.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Holds no state, so the single shared instance serves every sort.
     */
    private class CorrectAnswerComparator()  : Comparator<AnswerCheck> {
        companion object {
            private val instance: CorrectAnswerComparator = CorrectAnswerComparator()
            fun getInstance() = instance
        }

        override fun compare(answer1: AnswerCheck, answer2: AnswerCheck): Int {
            return answer1.isCorrect().compareTo(answer2.isCorrect())
        }
    }

    companion object {
        /**
         * Private to the companion and reachable only through getTestKey.
         */
        private var testKey = "VNbpHff6xlFtXQ"

        fun getTestKey() = testKey
    }
}
