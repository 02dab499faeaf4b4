/*
 * Shows a list of checked answers in a vertical RecyclerView whose rows come from ResultAdapter. A
 * caller builds it with newInstance, which fills the fields directly before the view exists.
 * onViewCreated then hands answers and showAds to the adapter, so both must be set before the view
 * is created to have any effect.
 */
package com.tortator.finding.be.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tortator.finding.be.R
import com.tortator.finding.be.adapter.ResultAdapter
import com.tortator.finding.be.model.AnswerCheck

/**
 * The result screen: the pass/fail header and the answers, in the order given.
 */
open class ResultFragment : Fragment() {
    /**
     * Empty until newInstance or a subclass's factory fills it.
     */
    internal var answers: List<AnswerCheck> = ArrayList()
    internal var categoryId: Int = 0
    /**
     * Passed as the adapter's third argument. TestListFragment turns it off, and the tests then
     * find the header row GONE.
     */
    internal var showAds = true

    companion object {
        fun newInstance(answers: List<AnswerCheck>, categoryId: Int): ResultFragment {
            val fragment = ResultFragment()
            fragment.answers = answers
            fragment.categoryId = categoryId
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.rcvResult)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // activity!! throws if the fragment is not attached to an activity.
        recyclerView.adapter = ResultAdapter(activity!!, answers, showAds)
    }
}
