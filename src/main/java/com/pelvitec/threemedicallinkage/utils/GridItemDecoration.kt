/*
 * Spaces single-span items of a GridLayoutManager so each row keeps a fixed outer margin at both
 * edges and a fixed gap between items, applying the insets either as item offsets or as the item
 * view's own padding. Items spanning more than one column, and any other layout manager, are left
 * unchanged.
 */
package com.pelvitec.threemedicallinkage.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridItemDecoration(
    private val outDecorationPadding /** 两侧的外边距 */
    : Int, private val inDecorationPadding /** 每两个之间的间隔 */
    : Int, private val padding /** 是否采用 padding */
    : Boolean = false
                                                  ) : RecyclerView.ItemDecoration() {
    private var realItemWidth /** 实际宽度 */
            : Int = 0

    override fun getItemOffsets(outRect: Rect/* this method similar to padding or margin */,
                                view: View/* itemView */,
                                parent: RecyclerView,
                                state: RecyclerView.State) {
        val layoutManager = parent.layoutManager as? GridLayoutManager
        if (layoutManager != null) {
            val spanSizeLookup = layoutManager.spanSizeLookup
            val adapterPosition: Int = layoutManager.getPosition(view)
            val spanSize = spanSizeLookup.getSpanSize(adapterPosition)
            if (spanSize == 1/*spanSize==1 处理*/) {
                val spanCount = layoutManager.spanCount
                val layout_width = parent.measuredWidth - outDecorationPadding * 2 - inDecorationPadding * (spanCount - 1)
                // Content width is what remains after both margins and all gaps, split evenly;
                // each span cell is measuredWidth / spanCount, and the surplus is shared out by
                // position. With width 1000, 2 spans, margin 20 and gap 10: content 950 / 2 = 475,
                // surplus 25, so the first item gets 20 left and 5 right, the last 5 left and 20
                // right, leaving a gap of 10.
                realItemWidth = layout_width / spanCount
                val spanIndex = spanSizeLookup.getSpanIndex(adapterPosition, spanCount)
                if (spanIndex == 0/*这一行的第一个*/) {
                    // Vertical insets are always zero; with padding on, setPadding replaces the
                    // view's existing padding and outRect stays untouched.
                    if (padding) view.setPadding(outDecorationPadding, 0, (parent.measuredWidth / spanCount - realItemWidth) - outDecorationPadding, 0)
                    else outRect.set(outDecorationPadding, 0, (parent.measuredWidth / spanCount - realItemWidth) - outDecorationPadding, 0)
                } else if (spanIndex == spanCount - 1/*这一行的最后一个*/) {
                    if (padding) view.setPadding((parent.measuredWidth / spanCount - realItemWidth) - outDecorationPadding, 0, outDecorationPadding, 0)
                    else outRect.set((parent.measuredWidth / spanCount - realItemWidth) - outDecorationPadding, 0, outDecorationPadding, 0)
                } else {
                    if (padding) view.setPadding((parent.measuredWidth / spanCount - realItemWidth) / 2, 0, (parent.measuredWidth / spanCount - realItemWidth) / 2, 0)
                    else outRect.set((parent.measuredWidth / spanCount - realItemWidth) / 2, 0, (parent.measuredWidth / spanCount - realItemWidth) / 2, 0)
                }
            }
        }
    }
}
