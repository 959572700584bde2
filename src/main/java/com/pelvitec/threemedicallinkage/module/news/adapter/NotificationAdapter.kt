/*
 * Fills each item_notification row with one NewsOneData record's type name, content and creation
 * time, and marks records that are not yet read with a red dot.
 */
package com.pelvitec.threemedicallinkage.module.news.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.news.entity.NewsOneData

class NotificationAdapter : BaseQuickAdapter<NewsOneData, BaseViewHolder>(R.layout.item_notification) {

    override fun convert(holder: BaseViewHolder, item: NewsOneData) {
        holder.setText(R.id.tvDetailTitle, item.TYPE_NAME)
                .setText(R.id.tvNotificationContent, item.CONTENT)
                .setText(R.id.tvNotificationDate, item.CREATED)
                .also {
                    // The dot is hidden only when IS_DELETED equals 1, which means read, so 0 or
                    // any other value leaves it visible.
                    it.setGone(R.id.view_notif_red, item.IS_DELETED==1)
                }
    }
}
