/*
 * Upload list item holding a file path or an add entry.
 */
package com.pelvitec.threemedicallinkage.module.circle.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

data class UploadUIEntity(var filePath: String? = null) : MultiItemEntity {
    companion object {
        //数据类型
        const val TYPE_DATA = 0
        //添加类型
        const val TYPE_ADD = 1
    }

    /**
     * Starts as TYPE_DATA; set it to TYPE_ADD for the add entry.
     */
    override var itemType = 0
}
