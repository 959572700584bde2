/*
 * Marquee item click handler: it opens NotificationDtActivity for the notice at the clicked
 * position in the list it was given, which follows the same order as the marquee texts.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import com.pelvitec.threemedicallinkage.module.home.adapter.MarqueeViewAdapter
import com.pelvitec.threemedicallinkage.module.news.entity.NewsOneData
import com.pelvitec.threemedicallinkage.module.news.ui.NotificationDtActivity

internal class MarqueeItemClick(
    private val owner: HomeFragmentInitViewModelClosure3,
    private val datas: List<NewsOneData>
) : MarqueeViewAdapter.onBindView {
    override fun onItemClick(position: Int) {
        NotificationDtActivity.start(
            owner.fragment.requireActivity(),
            datas[position]
        )
    }

}
