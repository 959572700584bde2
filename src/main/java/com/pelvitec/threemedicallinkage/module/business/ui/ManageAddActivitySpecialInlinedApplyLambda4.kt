/*
 * Single-choice click handler for the expense settlement list. It stores the choice on
 * ManageAddActivity, keeps exactly one expenseList entry selected, and redraws the adapter.
 */
package com.pelvitec.threemedicallinkage.module.business.ui

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.pelvitec.threemedicallinkage.module.business.adapter.SingleAdapter

/**
 *@描述　选择费用结算方式
 */
class ManageAddActivitySpecialInlinedApplyLambda4(private val singleAdapter: SingleAdapter, private val mActivity : ManageAddActivity) : OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

        // The stored value is 1-based: tapping position 0 sets manage_expense to 1, and position 1
        // sets it to 2.
        mActivity.manage_expense = position+1
        for (response in mActivity.expenseList) {
            response.isSelected = false;
        }
        mActivity.expenseList[position].isSelected = true;

        singleAdapter.notifyDataSetChanged();

    }
}
