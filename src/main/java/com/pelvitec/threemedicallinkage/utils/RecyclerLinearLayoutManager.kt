/*
 * Vertical LinearLayoutManager whose layout pass catches IndexOutOfBoundsException: the stack
 * trace is printed and that pass stops where it failed. Other exceptions still propagate.
 */
package com.pelvitec.threemedicallinkage.utils

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 纵向 LinearLayoutManager，忽略数据刷新时 RecyclerView 的 Inconsistency 异常
 */
class RecyclerLinearLayoutManager(context: Context?) : LinearLayoutManager(context) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }
}
