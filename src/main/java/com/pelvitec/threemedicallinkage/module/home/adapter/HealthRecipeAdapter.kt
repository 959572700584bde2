/*
 * Lists prescribed drugs with load-more support, one row per drug showing name, dosage with unit,
 * count and note.
 */
package com.pelvitec.threemedicallinkage.module.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.HealthRecipeEntity

class HealthRecipeAdapter
    :BaseQuickAdapter<HealthRecipeEntity, BaseViewHolder>(R.layout.item_health_recipe)
    ,LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: HealthRecipeEntity) {
        // Dosage and unit are concatenated directly with no space between them, e.g. 5 and mg show
        // as 5mg.
        holder.setText(R.id.tvRecipeName, item.drugName)
            .setText(R.id.tvRecipeUnit,item.drugDosage + item.drugUnit )
            .setText(R.id.tvRecipeCount,item.drugCount)
            .setText(R.id.tvRecipeNote,item.drugNote)
    }
}
