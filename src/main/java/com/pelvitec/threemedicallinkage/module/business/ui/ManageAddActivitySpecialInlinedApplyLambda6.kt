/*
 * Multi-choice click handler for past medical history. Index 0 of historyList is the "none"
 * option, and it excludes every other entry. The handler edits the shared list on
 * ManageAddActivity and then redraws the whole adapter.
 */
package com.pelvitec.threemedicallinkage.module.business.ui

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.pelvitec.threemedicallinkage.module.business.adapter.MultipleAdapter

/**
 *@描述　选择既往史
 */

class ManageAddActivitySpecialInlinedApplyLambda6(private val multipleAdapter: MultipleAdapter, private val mActivity : ManageAddActivity) : OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

        // Picking "none" first clears every entry, so the toggle below always turns it on. If
        // "none" was already on, it stays on.
        if (position == 0) {
            //点击了"无"
            for (response in mActivity.historyList) {
                response.isSelected = false;
            }
        } else {
            // Picking any real item removes "none" before that item is toggled.
            mActivity.historyList[0].isSelected = false;
        }

        mActivity.historyList[position].isSelected = !mActivity.historyList[position].isSelected;

        var isSelect = false;
        for (response in mActivity.historyList) {
            if (response.isSelected) {
                isSelect = response.isSelected;
            }
        }
        // The list is never left empty. If only item 3 was on and is tapped again, nothing is
        // selected, so "none" is set back on.
        if (!isSelect) {
            mActivity.historyList[0].isSelected = true;
        }

        multipleAdapter.notifyDataSetChanged();

    }
}
