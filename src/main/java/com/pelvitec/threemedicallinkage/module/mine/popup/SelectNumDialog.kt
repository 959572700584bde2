/*
 * Shows the same bottom wheel popup as a string picker, but reports the position of the chosen
 * entry rather than its text. Views are bound into lateinit fields in onViewCreated. The
 * constructor relies on those fields once setContentView has run, before it sets the title and
 * adapter. Done dismisses the popup and passes the index to onConfirm, while cancel only dismisses
 * it.
 */
package com.pelvitec.threemedicallinkage.module.mine.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.utils.CommonUtils
import razerdp.basepopup.BasePopupWindow

class SelectNumDialog : BasePopupWindow, View.OnClickListener {

    private var context: Context?
    lateinit var wheelView: WheelView
    lateinit var selectTitle: TextView
    var selectList: List<String>

    private val onConfirm: (Int) -> Unit

    constructor(
        context: Context?,
        title: String?,
        selectList: List<String>,
        onConfirm: (Int) -> Unit
    ) : super(context) {
        setContentView(R.layout.popup_select)
        this.onConfirm = onConfirm
        setPopupGravity(Gravity.BOTTOM)
        this.context = context
        this.selectList = selectList
        selectTitle.text = title
        wheelView.adapter = ArrayWheelAdapter(selectList)
        setOutSideDismiss(true)
        val bgColor = ContextCompat.getColor(context!!, R.color.colorMask)
        setBackgroundColor(bgColor)
        setAutoShowInputMethod(false)
        CommonUtils.hideSoftInputView(context)
    }

    override fun onViewCreated(contentView: View) {
        selectTitle = findViewById(R.id.tv_select_title)
        contentView.findViewById<View>(R.id.tv_select_cancel).setOnClickListener(this)
        contentView.findViewById<View>(R.id.tv_select_done).setOnClickListener(this)
        wheelView = findViewById(R.id.wheelview_select)
        // Turned off so the wheel stops at the first and last entries instead of wrapping around.
        wheelView.isCyclic = false
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_select_cancel ->
                dismiss()
            R.id.tv_select_done -> {
                val select = wheelView.currentItem
                dismiss()
                // For ["10","20","30"] with the wheel on "30", onConfirm gets 2, not 30; an empty
                // list yields -1, so callers must check for it before indexing.
                if (selectList.isNotEmpty())
                    onConfirm(select)
                else onConfirm(-1)
            }
        }
    }

}
