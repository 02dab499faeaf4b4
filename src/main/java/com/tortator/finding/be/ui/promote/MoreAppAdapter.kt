/*
 * RecyclerView adapter that shows promoted apps, one row each with name and icon. A tap on a row
 * hands that row's item to the supplied listener. Items flagged isBold get a bold black name.
 */
package com.tortator.finding.be.ui.promote

import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.tortator.finding.be.R

class MoreAppAdapter(private val listAppPromote: ArrayList<MoreAppItem>, private val listener: OnMoreAppClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnMoreAppClickListener {
        fun onMoreAppClick(item: MoreAppItem)
    }

    inner class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_promote_app, parent, false)
        return AppViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, listPosition: Int) {
        val item = listAppPromote[listPosition]
        val itemView = holder.itemView
        // The bold style is never reset for non-bold items. Because getItemViewType gives each
        // position its own type, a holder is only rebound to its own row.
        if (item.isBold) {
            itemView.findViewById<TextView>(R.id.tvAppName).setTypeface(null, Typeface.BOLD)
            itemView.findViewById<TextView>(R.id.tvAppName).setTextColor(ContextCompat.getColor(itemView.context, R.color.black))
        }
        itemView.findViewById<TextView>(R.id.tvAppName).text = item.appName
        itemView.findViewById<ImageView>(R.id.imgIconApp).setImageDrawable(ContextCompat.getDrawable(itemView.context,item.iconRes))
        // The listener is replaced on every bind, so a tap reports the item currently bound.
        itemView.setOnClickListener(View.OnClickListener {
            listener.onMoreAppClick(item)
        })
    }

    override fun getItemCount(): Int {
        return listAppPromote.size
    }

    /**
     * Returning the position makes every row a distinct view type, so a holder is never reused for
     * a different row.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
