/*
 * Builds the area options picker for FamilyAddActivity on demand: each invoke returns a new
 * OptionsPickerView titled with the address hint, with the title, confirm, cancel and title
 * background colors taken from app resources.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.contrarywind.interfaces.IPickerViewData
import com.pelvitec.threemedicallinkage.R

internal class FamilyAddActivityAreaOptionClosure2(val activity: FamilyAddActivity) :
    () -> OptionsPickerView<IPickerViewData> {
    override fun invoke(): OptionsPickerView<IPickerViewData> {
        // The second builder argument is the selection listener, and it is given this closure
        // object, so any handling of a chosen area is done there.
        return OptionsPickerBuilder(
            activity,
            FamilyAddActivityAreaOptionClosure2x1(this)
        )
            .setTitleText(activity.getString(R.string.family_hint_address))
            .setTitleColor(ContextCompat.getColor(activity, R.color.color_333333))
            .setSubmitColor(ContextCompat.getColor(activity,R.color.color_0BC3B7))    //确定按钮文字颜色
            .setCancelColor(ContextCompat.getColor(activity,R.color.color_999999))    //取消按钮文字颜色
            .setTitleBgColor(ContextCompat.getColor(activity,R.color.white))
            .build()
    }
}
