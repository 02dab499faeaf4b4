/*
 * Lists categories as cards, each showing the subject, a progress label and a progress bar. The
 * bar's maximum is the number of Test records matched by a CategoryCatIdQuery for that category.
 * That query runs on every bind. A click on a card passes the category id, converted with toInt,
 * to the optional listener. Every sixth row also loads an ad into its container.
 */
package com.tortator.finding.be.adapter

import android.content.Context
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.tortator.finding.be.R
import com.tortator.finding.be.model.Category
import com.tortator.finding.be.model.CategoryCatIdQuery
import com.tortator.finding.be.model.Test
import com.tortator.finding.be.utils.AdsHelper
import com.vicpin.krealmextensions.query

class CategoryAdapter(private val context: Context, private val categoryList: List<Category>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * When this is null, card clicks do nothing.
   */
  var listener: CategoryClickListener? = null

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val view = LayoutInflater.from(parent.context)
        .inflate(R.layout.item_category, parent, false)
    return CategoryViewHolder(view)
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val category = categoryList[position]

    holder.itemView.findViewById<TextView>(R.id.txtName).text = category.subject
    // The label is formatted from category.name and a fixed 10.
    holder.itemView.findViewById<TextView>(R.id.txtProgress).text = context.getString(R.string.txt_progress, category.name, 10)

    val test = Test().query(CategoryCatIdQuery(category))
    holder.itemView.findViewById<ProgressBar>(R.id.questionProgress).max = test.size
    // category.name is parsed as an Int, so a null or non-numeric name throws here, outside the
    // try block.
    holder.itemView.findViewById<ProgressBar>(R.id.questionProgress).progress = category.name!!.toInt()
    // Any exception from finding or loading the ad is swallowed, so binding still completes.
    try {
      // Every sixth item hosts a native ad
      if ((position + 1) % 6 == 0) {
        // Positions 5, 11, 17 and so on qualify. An empty container means no ad was loaded yet, so
        // rebinding the same holder does not load a second ad.
        if (holder.itemView.findViewById<CardView>(R.id.adsContainer).childCount == 0)  {
          AdsHelper.loadAds(context, holder.itemView.findViewById(R.id.adsContainer), R.string.adsFb_ListTestFragment, R.string.adsGg_ListTestFragment)
        }
      }
    } catch (e: Exception) {
    }
  }

  override fun getItemCount(): Int {
    return categoryList.size
  }

  /**
   * Every position becomes its own view type, so a holder, and any ad it has loaded, is never
   * reused at another position.
   */
  override fun getItemViewType(position: Int): Int {
    return position
  }

  inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    init {
      // adapterPosition is read when the click happens, not when the holder is created.
      itemView.findViewById<CardView>(R.id.btnItem).setOnClickListener { listener?.onItemClick(categoryList[adapterPosition].id!!.toInt()) }
    }
  }

  interface CategoryClickListener {
    fun onItemClick(categoryId: Int)
  }
}
