/*
 * Observes the news response and always passes its status and tip to the fragment's shared handler
 * first. On SUCCESS it takes the first result list and collects each item's CONTENT, in order,
 * into the text list of a new MarqueeViewAdapter. It then installs that adapter on the fragment's
 * xm_home_headb view. Clicks go to MarqueeItemClick, which gets the same notices list, so a click
 * position matches the text at that position.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import androidx.lifecycle.Observer
import com.pelvitec.lib.http.HttpResponse
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.module.home.adapter.MarqueeViewAdapter
import com.pelvitec.threemedicallinkage.module.news.entity.NewsResponse
import java.util.ArrayList

internal class HomeFragmentInitViewModelClosure3(val fragment: HomeFragment) :
    Observer<HttpResponse<NewsResponse>> {
    override fun onChanged(it: HttpResponse<NewsResponse>) {
        fragment.handlerResponseStatus(
            it.status, it.statusTip
        )
        if (it.status == HttpResponseStatus.Status.SUCCESS) {
            // A missing result, a missing first list or an empty first list skips the update and
            // leaves the current marquee as it is.
            if ((it.response?.result?.firstOrNull()?.size ?: 0) > 0) {
                val noticeContents: MutableList<String> = ArrayList()
                val notices = it.response?.result?.get(0)
                if (notices == null) {
                    throw NullPointerException()
                } else {
                    for (data in notices) {
                        noticeContents.add(data.CONTENT)
                    }
                    val marqueeAdapter = MarqueeViewAdapter(
                        noticeContents,
                        fragment.context
                    )
                    marqueeAdapter.setOnClickListener(MarqueeItemClick(this, notices))
                    fragment.xm_home_headb.setAdapter(marqueeAdapter)
                }
            }
        }
    }
}
