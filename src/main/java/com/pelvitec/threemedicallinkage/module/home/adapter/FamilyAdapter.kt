/*
 * Binds family member records to item_family rows and forwards the health, detail and delete
 * buttons to one listener set through setOnClickListener. Each bind reattaches the click handlers,
 * so a recycled row always reports the item it currently shows.
 */
package com.pelvitec.threemedicallinkage.module.home.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.FamilyData

class FamilyAdapter : BaseQuickAdapter<FamilyData, BaseViewHolder>(R.layout.item_family) {

    /**
     * Until this is set, button taps do nothing.
     */
    private var itemClickListener: OnClickListener? = null

    override fun convert(holder: BaseViewHolder, item: FamilyData) {

        // SEX "1" picks the male avatar; any other value, including null, picks the female one.
        holder.setImageResource(R.id.imgAvater, if (item.T_BASE_TRUSTEESHIP_SEX == "1") R.mipmap.ic_family_sir else R.mipmap.ic_family_lady)

        holder.getView<TextView>(R.id.tv_family_health).setOnClickListener {
            itemClickListener?.onHealth(item)
        }
        holder.getView<TextView>(R.id.tv_family_dt).setOnClickListener {
            itemClickListener?.onDetail(item)
        }
        holder.getView<TextView>(R.id.tv_family_delete).setOnClickListener {
            itemClickListener?.onDelete(item)
        }
        holder.setText(R.id.tv_family_name, item.T_BASE_TRUSTEESHIP_NAME)
        // A null relationship type falls back to a fixed label after the prefix.
        holder.setText(R.id.tv_family_relationship, "关系：${item.T_BASE_TRUSTEESHIP_RELATIVES_TYPE ?: "其它关系"}")
    }

    fun setOnClickListener(listener: OnClickListener?) {
        itemClickListener = listener
    }

    interface OnClickListener {
        fun onHealth(item: FamilyData)
        fun onDetail(item: FamilyData)
        fun onDelete(item: FamilyData)
    }

}
