/*
 * Backs an image-upload grid that has two row types: picked images and an "add" tile. The adapter
 * starts out holding only the add tile. setNewInstance rebuilds the list and caps it at maxCount.
 * Delete-icon clicks are registered as child clicks.
 */
package com.pelvitec.threemedicallinkage.module.circle.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.circle.entity.UploadUIEntity
import com.pelvitec.threemedicallinkage.utils.ImageUtils

class UploadImageAdapter(val maxCount: Int) :
    BaseMultiItemQuickAdapter<UploadUIEntity, BaseViewHolder>(null) {

    /**
     * Holds the list last passed to setList, including the add tile when one was appended. It is
     * cleared at the start of every setNewInstance call.
     */
    var realData: MutableList<UploadUIEntity> = mutableListOf()
        private set

    init {
        addItemType(TYPE_DATA, R.layout.item_upload_data)
        addItemType(TYPE_ADD, R.layout.item_upload_add)
        addData(UploadUIEntity().apply { itemType = TYPE_ADD })
        addChildClickViewIds(R.id.ivDelete)
    }

    override fun convert(holder: BaseViewHolder, item: UploadUIEntity) {
        if (holder.itemViewType == TYPE_DATA) {
            // Only data rows with a non-empty filePath load a picture; add tiles keep their layout
            // unchanged.
            if (!item.filePath.isNullOrEmpty()) {
                ImageUtils.loadRoundCornerImage(
                    context,
                    holder.getView(R.id.ivUpload),
                    item.filePath ?: ""
                )
            }
        }
    }

    override fun setNewInstance(data: MutableList<UploadUIEntity>?) {
        realData.clear()

        // Null input clears the grid through the base adapter, leaving no add tile.
        data ?: run {
            super.setNewInstance(null)
            return
        }

        // For example, with maxCount 9, 12 paths keep the first 9 with no add tile, 9 paths keep
        // all 9 with no add tile, and 4 paths give 5 rows, the last being an add tile.
        if (data.size > maxCount) {
            realData.addAll(data.subList(0, maxCount))
            super.setList(realData)
        } else if (data.size == maxCount) {
            realData.addAll(data)
            super.setList(realData)
        } else if (data.size < maxCount) {
            realData.addAll(data)

            // trailing "add" placeholder while there is room for more images
            val item = UploadUIEntity().apply { itemType = TYPE_ADD }
            realData.add(item)
            super.setList(realData)
        }
    }

    companion object {
        private const val TYPE_DATA = 0
        private const val TYPE_ADD = 1
    }
}
