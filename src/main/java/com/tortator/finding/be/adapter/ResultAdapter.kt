/*
 * Shows a quiz result. Position 0 is a header with the verdict, the score, a progress bar and a
 * top ad. Positions 1 to n show resultList[position - 1] with the prompt, the given answer and the
 * expected answer. correctCount is computed once at construction and drives the verdict, the score
 * and where the "right answers" heading appears. showAds picks which ad string ids are used and
 * whether the header result block is shown.
 */
package com.tortator.finding.be.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.tortator.finding.be.R
import com.tortator.finding.be.model.AnswerCheck
import com.tortator.finding.be.utils.AdsHelper
import com.tortator.finding.be.utils.TextFormatter

class ResultAdapter(private val context: Context, private val resultList: List<AnswerCheck>, private val showAds: Boolean) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  /**
   * Items count as correct when given equals expected, so an empty given answer is counted as
   * wrong unless expected is also empty.
   */
  private val correctCount: Int = resultList.count { it.given == it.expected }

  /**
   * Because the view type is the position, only the header gets type 0, and all header content is
   * filled here once rather than in onBindViewHolder.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    // Position 0 is the summary header
    return if (viewType == 0) {
      val view = LayoutInflater.from(context)
          .inflate(R.layout.item_result_header, parent, false)

      if (showAds) {
        if (view.findViewById<CardView>(R.id.resultAdsContainerTop).childCount == 0) {
          AdsHelper.loadAds(context, view.findViewById(R.id.resultAdsContainerTop), R.string.adsFb_ResultTestFragmentTop, R.string.adsGg_ResultTestFragmentTop)
        }
        view.findViewById<LinearLayout>(R.id.headerResult).visibility = View.VISIBLE
      } else {
        if (view.findViewById<CardView>(R.id.resultAdsContainerTop).childCount == 0) {
          AdsHelper.loadAds(context, view.findViewById(R.id.resultAdsContainerTop), R.string.adsFb_UnResultTestFragmentTop, R.string.adsGg_ResultTestFragmentTop)
        }
      }

      // Integer division sets the pass mark. With 10 items, 7*10/10 = 7 correct are needed; with 9
      // items, 63/10 = 6.
      if (correctCount >= 7 * resultList.size / 10) {
        // The perfect text depends on exactly 10 correct answers, whatever the list size; for
        // example, 8 of 8 shows passed.
        if (correctCount == 10) {
          view.findViewById<TextView>(R.id.txtResult).text = context.getString(R.string.perfect)
        } else {
          view.findViewById<TextView>(R.id.txtResult).text = context.getString(R.string.passed)
        }
      } else {
        view.findViewById<TextView>(R.id.txtResult).text = context.getString(R.string.failed)
      }

      // For example, 7 correct out of 10 passes 7 and 10 into txt_progress.
      view.findViewById<TextView>(R.id.txtProgress).text =
          context.getString(R.string.txt_progress, correctCount, resultList.size)
      view.findViewById<ProgressBar>(R.id.resultProgress).progress = correctCount
      view.findViewById<ProgressBar>(R.id.resultProgress).max = resultList.size

      ResultViewHolder(view)
    } else {
      val view = LayoutInflater.from(context)
          .inflate(R.layout.item_result, parent, false)

      ResultViewHolder(view)
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val itemView = holder.itemView

    // Position 0 is the header, which has nothing to bind.
    if (position > 0) {
      val item = resultList[position - 1]

      // Unanswered items are hidden; getItemCount counts them, as indexing here uses the full list.
      if (item.given!!.isEmpty()) {
        // Each position has its own view type, so a holder hidden here is never reused for an
        // answered item.
        itemView.visibility = View.GONE
      } else {

        itemView.findViewById<TextView>(R.id.txtQuestion).text = TextFormatter.formatText(item.prompt!!)
        itemView.findViewById<TextView>(R.id.txtUserAns).text =
            context.getString(R.string.your_choose, item.given)
        itemView.findViewById<TextView>(R.id.txtCorrectAns).text =
            context.getString(R.string.correct_ans, item.expected)

        // The last item sits at position resultList.size, and a bottom ad is added only when there
        // are at least 6 items.
        if (position == resultList.size) {
          if (position >= 6) {
            if (showAds) {
              // Only a single ad string id is passed here, unlike the header, which passes two.
              AdsHelper.loadAds( context, itemView.findViewById(R.id.resultAdsContainerBottom), R.string.adsFb_ResultTestFragmentBottom)
            } else {
              AdsHelper.loadAds( context, itemView.findViewById(R.id.resultAdsContainerBottom), R.string.adsFb_UnResultTestFragmentBottom )
            }
          }
        }

        if (item.expected != item.given) {
          itemView.findViewById<TextView>(R.id.txtUserAns).setTextColor(ContextCompat.getColor(context, R.color.red))
          // The "wrong answers" heading shows only above position 1, and only when that first item
          // is wrong.
          if (position == 1) {
            itemView.findViewById<TextView>(R.id.txtHeader).text = context.getString(R.string.wrong_ans)
            itemView.findViewById<TextView>(R.id.txtHeader).visibility = View.VISIBLE
          }
        } else {
          // The expected answer is hidden when it matches the given one.
          itemView.findViewById<TextView>(R.id.txtCorrectAns).visibility = View.GONE

          // The heading goes on the first position after the incorrect items. With 10 items and 7
          // correct, that is 10 - 7 + 1 = 4. This matches only when incorrect items come first in
          // resultList.
          if (position == resultList.size - correctCount + 1) {
            itemView.findViewById<TextView>(R.id.txtHeader).text = context.getString(R.string.right_ans)
            itemView.findViewById<TextView>(R.id.txtHeader).visibility = View.VISIBLE
          }
        }
      }
    }
  }

  override fun getItemCount(): Int {
    // The extra slot is the header at position 0.
    return resultList.size + 1
  }

  override fun getItemViewType(position: Int): Int {
    return position
  }

  /**
   * It holds no view references; binding looks each view up through itemView.
   */
  inner class ResultViewHolder(itemView: View) :
      RecyclerView.ViewHolder(itemView)
}
