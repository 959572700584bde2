/*
 * Sets the grid span of each identity option by position. Position 4 takes 2 spans, positions 7
 * and 10 take 3, and every other position takes 1.
 */
package com.pelvitec.threemedicallinkage.module.business.ui

import androidx.recyclerview.widget.GridLayoutManager

/**
 *身份选择宫格位置处理
 */
class ManageAddActivityInitViewSpanSizeLookupClosure17x1: GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        return if(position == 4){
            2
        }else if(position == 7 || position == 10){
            3
        }else{
            1
        }
    }
}
