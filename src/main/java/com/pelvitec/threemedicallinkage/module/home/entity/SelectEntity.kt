/*
 * Pairs optional detail text with a mutable flag recording whether the item is selected.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

data class SelectEntity(
        val details: String?=null,
        var isSelect:Boolean
)
