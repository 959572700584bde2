/*
 * Gives each row holder its own ItemAdapter, so nested lists never share data.
 */
package com.pelvitec.threemedicallinkage.module.home.adapter

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ItemViewHolder(view: View) : BaseViewHolder(view) {
    val adapter = ItemAdapter()
}
