/*
 * Runs a quiz for one category: newInstance loads that category's tests, clears each test's
 * example and shuffles their order. A tap on one of the four answer cards records an AnswerCheck
 * and colours the card green or red. It then moves currentIndex on and, after 2000 ms, shows the
 * next question or the results. The answerable flag blocks further taps between an answer and the
 * next question. onPause cancels the pending step and stores the best score in the category, and
 * onResume posts the step again. showResults sorts the answers and replaces the container with
 * ResultFragment.
 */
package com.tortator.finding.be.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.ButterKnife
import butterknife.OnClick
import com.tortator.finding.be.R
import com.tortator.finding.be.model.AnswerCheck
import com.tortator.finding.be.model.Category
import com.tortator.finding.be.model.Test
import com.tortator.finding.be.utils.AdsHelper
import com.tortator.finding.be.utils.TextFormatter
import com.vicpin.krealmextensions.save
import java.util.Collections

class TestFragment : Fragment() {
    /**
     * The order is fixed once in newInstance; currentIndex indexes into it and equals tests.size
     * after the last answer.
     */
    private var tests: List<Test> = ArrayList<Test>()
    private var categoryId: Int = 0
    private var currentIndex: Int = 0
    /**
     * One entry per answered question, in answer order until showResults sorts it.
     */
    var answers = ArrayList<AnswerCheck>()
    /**
     * Stays false from a tap until the next question is bound; onResume reads it to know a step is
     * pending.
     */
    private var answerable = true
    private val finishHandler = Handler()
    private val nextHandler = Handler()
    private var finishTask: Runnable? = null
    private var nextQuestionTask: Runnable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_test, container, false)
    }

    companion object {
        fun newInstance(categoryId: Int): TestFragment {
            val fragment = TestFragment()
            fragment.categoryId = categoryId
            var tests = Test.findByCategoryId(categoryId)
            for (test in tests) {
                test.example = ""
            }
            var mutableList = tests.toMutableList()
            // A shuffled copy gives each new fragment its own question order.
            Collections.shuffle(mutableList)
            fragment.tests = mutableList
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ButterKnife.bind(this, view)


        // Activity's toolbar
        val actionbar = (activity as AppCompatActivity).supportActionBar

        actionbar?.let {
            it.setDisplayHomeAsUpEnabled(true);
        }

        actionbar?.let {
            val category = Category.findById(categoryId)
            actionbar.title = category?.subject
        }

        // With no tests for the category, 0 is not below 0, so results show at once.
        if (currentIndex < tests.size) {
            showQuestion(tests[currentIndex])

            try {
                val adsContainer = view.findViewById<CardView>(R.id.adsTestContainer)
                if (adsContainer.childCount == 0) {
                    AdsHelper.loadFbNativeBanner(activity!!, adsContainer, R.string.adsFb_TestFragment)
                }
            } catch (ex: Exception) {
                Log.e("BE", ex.message)
            }
        } else
            showResults()
    }

    /**
     * Clears the green or red left by the previous answer on all four cards.
     */
    private fun setButtonColors() {
        view!!.findViewById<CardView>(R.id.btnA).setCardBackgroundColor(ContextCompat.getColor(activity!!, R.color.white))
        view!!.findViewById<CardView>(R.id.btnB).setCardBackgroundColor(ContextCompat.getColor(activity!!, R.color.white))
        view!!.findViewById<CardView>(R.id.btnC).setCardBackgroundColor(ContextCompat.getColor(activity!!, R.color.white))
        view!!.findViewById<CardView>(R.id.btnD).setCardBackgroundColor(ContextCompat.getColor(activity!!, R.color.white))
    }

    private object CorrectAnswerComparator : Comparator<AnswerCheck> {
        override fun compare(first: AnswerCheck?, second: AnswerCheck?): Int {
            // Boolean compareTo puts false before true, so wrong answers sort ahead of correct
            // ones.
            return first!!.isCorrect().compareTo(second!!.isCorrect())
        }
    }

    private fun showQuestion(test: Test) {
        answerable = true
        setButtonColors()
        bindQuestion(test)
    }

    private fun bindQuestion(test: Test) {
        view?.findViewById<TextView>(R.id.txtQuesNumber)?.text = getString(R.string.question_number, currentIndex + 1, tests.size)

        // Turns each backslash-n-space sequence in the stored text into a real line break.
        val sentence = test.getWordText().replace("\\n ", System.getProperty("line.separator"))
        view?.findViewById<TextView>(R.id.txtQuestion)?.text = TextFormatter.formatText(sentence)
        val choices = test.getShuffledChoices()
        view?.findViewById<TextView>(R.id.txtA)?.text = choices[0]
        view?.findViewById<TextView>(R.id.txtB)?.text = choices[1]
        view?.findViewById<TextView>(R.id.txtC)?.text = choices[2]
        // Tests with only three choices hide card D.
        if (choices.size > 3) {
            view?.findViewById<TextView>(R.id.txtD)?.text = choices[3]
            view?.findViewById<CardView>(R.id.btnD)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<CardView>(R.id.btnD)?.visibility = View.GONE
        }
    }

    @OnClick(R.id.btnA, R.id.btnB, R.id.btnC, R.id.btnD)
    fun btnAnsClick(view: View) {

        if (!answerable) return
        answerable = false
        val test = tests[currentIndex]

        val answerCheck = AnswerCheck()
        answerCheck.prompt = test.getWordText()

        // Maps the correct letter to the field holding that choice's text; any other value gives
        // an empty string.
        answerCheck.expected = when (test.correctOption) {
            "A" -> test.answer
            "B" -> test.distractorA
            "C" -> test.distractorB
            "D" -> test.extraChoice
            else -> ""
        }

        // The card's first child is the TextView showing the choice, and its text is compared with
        // the expected one.
        val childView = (view as ViewGroup).getChildAt(0) as TextView
        val given = childView.text.toString()
        answerCheck.given = given
        answers.add(answerCheck)
        if (answerCheck.isCorrect()) {
            (view as CardView).setCardBackgroundColor(ContextCompat.getColor(activity!!, R.color.green))
        } else {
            (view as CardView).setCardBackgroundColor(ContextCompat.getColor(activity!!, R.color.red))
        }
        // Example: with 5 tests, answering index 4 makes currentIndex 5, which equals the size, so
        // results follow after 2000 ms.
        currentIndex++
        if (currentIndex == tests.size) {
            finishTask = Runnable { showResults() }
            finishHandler.postDelayed(finishTask, 2000)
        } else {
            // The lambda reads currentIndex when it runs, after the increment above.
            nextQuestionTask = Runnable { showQuestion(tests[currentIndex]) }
            nextHandler.postDelayed(nextQuestionTask, 2000)
        }

    }

    private fun showResults() {
        // Sorts in place, so the list handed to ResultFragment is already ordered.
        answers.sortWith(CorrectAnswerComparator)
        val transaction = fragmentManager?.beginTransaction()
        val resultFragment = ResultFragment.newInstance(answers, categoryId)
        transaction?.replace(R.id.container, resultFragment)
        transaction?.commit()
    }

    fun hasAnswers() = answers.isNotEmpty()

    /**
     * Counts answers whose given text equals the expected text exactly.
     */
    private fun countCorrect(): Int {
        var i = 0
        for (answer in answers) {
            if (answer.given == answer.expected) i++
        }
        return i
    }


    override fun onResume() {
        super.onResume()
        // A task dropped on pause is posted again, so the test goes on once resumed.
        if (!answerable) {
            // Uses the same test as btnAnsClick: an index equal to the size means results are due.
            if (currentIndex == tests.size) finishHandler.postDelayed(finishTask, 2000)
            else nextHandler.postDelayed(nextQuestionTask, 2000)
        }
    }

    override fun onPause() {
        // Pending delayed tasks are dropped on pause, so neither the next question nor the results
        // appear while paused; onResume posts them again.
        finishTask?.run { finishHandler.removeCallbacks(finishTask) }
        nextQuestionTask?.run { nextHandler.removeCallbacks(nextQuestionTask) }
        // The best score is kept in category.name as a decimal string. Example: a stored "3" with
        // 4 correct becomes "4" and is saved. This runs on every pause, including one in the
        // middle of a test.
        if (answers.size != 0) {
            val category = Category.findById(categoryId)
            if (countCorrect() > category?.name!!.toInt()) {
                category.name = countCorrect().toString()
                category.save()
            }
        }
        super.onPause()
    }
}
