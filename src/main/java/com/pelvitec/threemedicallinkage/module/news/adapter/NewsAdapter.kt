/*
 * Fills each item_news_center row of the list with one NewsOneData record's text fields.
 */
package com.pelvitec.threemedicallinkage.module.news.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.news.entity.NewsOneData

/**
 * 公告类适配器
 */
class NewsAdapter : BaseQuickAdapter<NewsOneData, BaseViewHolder>(R.layout.item_news_center) {

    override fun convert(holder: BaseViewHolder, item: NewsOneData) {
        // The row shows the creation time, NAME as its title and CREATOR in the detail view; each
        // setText returns the holder, so the calls chain.
        holder.setText(R.id.tv_item_time, item.CREATED)
                .setText(R.id.tv_item_news_title, item.NAME)
                .setText(R.id.tv_item_datail, item.CREATOR)
    }
}
