/*
 * Binds one day of a seven-day strip: the weekday name, the day number, and a state text and
 * selected look that both follow the item's isSelect flag.
 */
package com.pelvitec.threemedicallinkage.module.mine.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.SevenDate

class CalendarAdapter : BaseQuickAdapter<SevenDate, BaseViewHolder>(R.layout.item_calendar_seven) {

    override fun convert(holder: BaseViewHolder, item: SevenDate) {
        holder.setText(R.id.tv_calendar_week, backWeek(item.week))
            .setText(R.id.tv_calendar_day, item.day.toString())
            .setText(R.id.tv_calendar_state, context.getString(if (item.isSelect) R.string.tv_now_sub else R.string.tv_now_no))
        // Both views get isSelected set to true or false on every bind, so a recycled row never
        // keeps the highlight of the item it showed before.
        holder.getView<TextView>(R.id.tv_calendar_day).isSelected = item.isSelect
        holder.getView<TextView>(R.id.tv_calendar_state).isSelected = item.isSelect
    }

    /**
     * Weekday 1 gives Sunday, up to 6 for Friday; 7, null and any other number all fall through to
     * Saturday.
     */
    private fun backWeek(week: Int?): String {
        return when (week) {
            1 -> context.getString(R.string.tv_sun)
            2 -> context.getString(R.string.tv_mon)
            3 -> context.getString(R.string.tv_tue)
            4 -> context.getString(R.string.tv_wed)
            5 -> context.getString(R.string.tv_thur)
            6 -> context.getString(R.string.tv_fri)
            else -> context.getString(R.string.tv_sat)
        }
    }

}
