/*
 * Lists plain strings, one per item_test_set row, each shown as the row's title text and nothing
 * else.
 */
package com.pelvitec.threemedicallinkage.module.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R

class TestSetAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_test_set) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_test_set_title, item)
    }
}
