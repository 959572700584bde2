/*
 * Feeds a list of strings to an XMarqueeView. Each scrolling view shows datas[position] and
 * reports a tap, by position, to the listener set through setOnClickListener.
 */
package com.pelvitec.threemedicallinkage.module.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.pelvitec.threemedicallinkage.R
import com.stx.xmarqueeview.XMarqueeView
import com.stx.xmarqueeview.XMarqueeViewAdapter

// Headline marquee of the home tab (news titles)
class MarqueeViewAdapter(private val datas: List<String>, private val context: Context?) :
    XMarqueeViewAdapter<String>(datas) {

    /**
     * Stays null until setOnClickListener is called, so taps before that do nothing.
     */
    private var onClick: onBindView? = null

    fun setOnClickListener(listener: onBindView) {
        onClick = listener
    }

    /**
     * Uses the marquee's own context when none was passed in; the view is inflated without a
     * parent.
     */
    override fun onCreateView(parent: XMarqueeView): View =
        LayoutInflater.from(context ?: parent.context).inflate(R.layout.item_marquee, null)

    override fun onBindView(parent: View, view: View, position: Int) {
        view.findViewById<TextView>(R.id.tv_marquee).text = datas[position]
        // The listener is read at tap time, so a listener set after binding still receives clicks.
        view.setOnClickListener { onClick?.onItemClick(position) }
    }

    interface onBindView {
        fun onItemClick(position: Int)
    }
}
