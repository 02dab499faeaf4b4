/*
 * Takes tests in the first category and checks the result. It covers first-tap scoring and the
 * two-second advance, the result screen's order and verdicts, the in-test question list, up, and
 * best-score storage. main is started afresh for each test method, because JUnit makes a new
 * instance per method.
 */
package com.tortator.finding.be

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.tortator.finding.be.adapter.ResultAdapter
import com.tortator.finding.be.model.AnswerCheck
import com.tortator.finding.be.ui.fragment.TestFragment
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import java.io.File
import java.util.zip.ZipFile

@RunWith(RobolectricTestRunner::class)
class TakeTestTest {
    private val main = startApp()

    private fun resultRows(test: Activity) = test.findViewById<RecyclerView>(R.id.rcvResult).rows()

    /**
     * The first right answers are correct and the rest wrong, so 7 gives seven right then three
     * wrong; the test is then left and its result handed back to the main screen.
     */
    private fun takeTest(right: Int) {
        val test = openTest(main)
        repeat(10) { answer(test.get(), it < right) }
        leaveTest(main, test)
    }

    @Test
    fun aCategoryOpensItsQuestionsAndOnlyTheFirstTapCounts() {
        val controller = openTest(main)
        val test = controller.get()
        assertEquals("beginner", test.supportActionBar!!.title)
        assertEquals("1/10", test.text(R.id.txtQuesNumber))

        // cards with right false lists the wrong cards first and the right one last.
        val (wrong, right) = cards(test, false).let { Pair(it[0], it.last()) }
        wrong.performClick()
        idle()
        // A second tap on the same question is ignored: the colors stay and only one answer is
        // recorded.
        right.performClick()
        assertEquals(ContextCompat.getColor(app, R.color.red), wrong.cardBackgroundColor.defaultColor)
        assertEquals(ContextCompat.getColor(app, R.color.white), right.cardBackgroundColor.defaultColor)
        assertEquals(1, (test.supportFragmentManager.findFragmentById(R.id.container) as TestFragment).answers.size)

        // Together with the idle() after the tap this makes 1999 ms, still short of the advance.
        idle(1999)
        assertEquals("1/10", test.text(R.id.txtQuesNumber))
        idle(1)
        // At exactly 2000 ms the next question shows.
        assertEquals("2/10", test.text(R.id.txtQuesNumber))
        val card = cards(test, true)[0]
        card.performClick()
        assertEquals(ContextCompat.getColor(app, R.color.green), card.cardBackgroundColor.defaultColor)

        // A pause and resume does not drop the pending advance.
        controller.pause().resume()
        idle(2000)
        assertEquals("3/10", test.text(R.id.txtQuesNumber))
    }

    @Test
    fun theLastAnswerShowsTheResultWithWrongAnswersFirst() {
        val test = openTest(main).get()
        // Only the fifth answer, at index 4, is wrong, giving 9 of 10.
        repeat(10) { answer(test, it != 4) }

        val rows = resultRows(test)
        // One header row plus ten answer rows.
        assertEquals(11, rows.size)
        assertEquals("PASSED", rows[0].text(R.id.txtResult))
        assertEquals("9/10", rows[0].text(R.id.txtProgress))
        assertEquals(9, rows[0].findViewById<ProgressBar>(R.id.resultProgress).progress)
        // The one wrong answer is listed first, with its correct answer shown.
        assertEquals(app.getString(R.string.wrong_ans), rows[1].text(R.id.txtHeader))
        assertEquals(View.VISIBLE, rows[1].findViewById<View>(R.id.txtCorrectAns).visibility)
        assertEquals(app.getString(R.string.right_ans), rows[2].text(R.id.txtHeader))
        assertEquals(View.GONE, rows[2].findViewById<View>(R.id.txtCorrectAns).visibility)
    }

    @Test
    fun passMarkIsSevenOfTenAndPerfectIsTenRight() {
        // 6 right fails and 7 passes, so the pass mark is 7; 10 right gives PERFECT.
        for ((right, verdict) in listOf(6 to "FAILED", 7 to "PASSED", 10 to "PERFECT")) {
            val answers = List(10) { AnswerCheck().apply { expected = "yes"; given = if (it < right) "yes" else "no" } }
            // View type 0 builds the header row, here without any screen around it.
            val header = ResultAdapter(app, answers, true).onCreateViewHolder(FrameLayout(app), 0).itemView
            assertEquals(verdict, header.text(R.id.txtResult))
        }
    }

    @Test
    fun theQuestionListShowsTheAnswersSoFarAndBackReturnsToTheTest() {
        val test = openTest(main).get()
        answer(test, true)
        answer(test, false)

        test.onOptionsItemSelected(RoboMenuItem(R.id.question_list))
        idle()
        val rows = resultRows(test)
        // A hidden header row plus the two answers given so far.
        assertEquals(3, rows.size)
        assertEquals(View.GONE, rows[0].findViewById<View>(R.id.headerResult).visibility)
        assertEquals(app.getString(R.string.wrong_ans), rows[1].text(R.id.txtHeader))

        test.onBackPressed()
        idle()
        // The third question is current, since two have been answered.
        assertEquals("3/10", test.text(R.id.txtQuesNumber))
    }

    @Test
    fun upReturnsResultOk() {
        val test = openTest(main).get()
        test.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(test.isFinishing)
        // Up finishes the activity with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(test).resultCode)
    }

    @Test
    fun leavingStoresTheBestScoreWhichOnlyRises() {
        takeTest(7)
        // After the first test, the main screen shows the stored best score.
        assertEquals("7/10", main.categoryRows()[0].text(R.id.txtProgress))
        assertEquals(7, main.categoryRows()[0].findViewById<ProgressBar>(R.id.questionProgress).progress)

        takeTest(5)
        // A lower score leaves the best unchanged.
        assertEquals("7/10", main.categoryRows()[0].text(R.id.txtProgress))
        val stored = ZipFile(File(app.filesDir, "assets.zip")).use { JSONArray(it.getInputStream(it.getEntry("Category.json")).reader().readText()) }
        // The first stored category's name field reads 7, the best score so far.
        assertEquals("7", stored.getJSONObject(0).getString("name"))
    }
}
