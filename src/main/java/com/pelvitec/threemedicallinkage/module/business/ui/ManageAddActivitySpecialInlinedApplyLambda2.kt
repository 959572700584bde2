/*
 * Single-choice click handler for the education list. It stores the choice on ManageAddActivity,
 * keeps exactly one educationList entry selected, and redraws the adapter.
 */
package com.pelvitec.threemedicallinkage.module.business.ui

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.pelvitec.threemedicallinkage.module.business.adapter.SingleAdapter

/**
 *@描述 选择文化程度
 */
class ManageAddActivitySpecialInlinedApplyLambda2(private val singleAdapter: SingleAdapter, private val mActivity : ManageAddActivity) : OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

        // The stored value is 1-based: tapping position 0 sets manage_education to 1, and position
        // 3 sets it to 4.
        mActivity.manage_education = position+1;

        for (response in mActivity.educationList) {
            response.isSelected = false;
        }

        mActivity.educationList[position].isSelected = true;

        singleAdapter.notifyDataSetChanged();
    }
}
