/*
 * Renders each appeal record as a list row: the progress code becomes a status label, the creation
 * time is shortened, and the type code becomes a label.
 */
package com.pelvitec.threemedicallinkage.module.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.mine.entity.AppealData

class AppealAdapter : BaseQuickAdapter<AppealData, BaseViewHolder>(R.layout.item_appeal) {

    /**
     * The type "1" shows "医保使用", and every other type value shows "医疗事故".
     */
    override fun convert(holder: BaseViewHolder, item: AppealData) {
        // Progress "1" shows "已提交" and "2" shows "处理中"; any other value, including an unknown
        // code, falls through to "处理结束".
        val progress =
            if (item.T_BASE_APPEAL_INFO_PROGRESS == "1") "已提交"
            else if (item.T_BASE_APPEAL_INFO_PROGRESS == "2") "处理中"
            else "处理结束"
        // Creation time is cut to its first 19 characters
        holder.setText(R.id.tv_appeal_time, if (item.T_BASE_APPEAL_INFO_CREATED.length > 19) item.T_BASE_APPEAL_INFO_CREATED.substring(0,19) else item.T_BASE_APPEAL_INFO_CREATED)
            .setText(R.id.tv_appeal_status, progress)
            .setText(R.id.tv_appeal_content, item.T_BASE_APPEAL_INFO_CONTENT)
            .setText(R.id.tv_appeal_way, if (item.T_BASE_APPEAL_INFO_TYPE == "1") "医保使用" else "医疗事故")
    }

}
