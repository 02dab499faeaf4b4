/*
 * Reuses the result screen's list for the answers given so far, with showAds off and categoryId
 * left at 0.
 */
package com.tortator.finding.be.ui.fragment

import com.tortator.finding.be.model.AnswerCheck

/**
 * The questions answered so far, listed as the result screen lists them, with no pass/fail header.
 */
class TestListFragment : ResultFragment() {
    companion object {
        fun newInstance(list: List<AnswerCheck>): TestListFragment {
            val fragment = TestListFragment()
            fragment.answers = list
            // Turned off here, so the adapter's header row is not shown.
            fragment.showAds = false
            return fragment
        }
    }
}
