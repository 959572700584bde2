/*
 * Holds a selectable entry with a mutable selected flag and position, plus nullable content text.
 */
package com.pelvitec.threemedicallinkage.module.business.entity

data class MultipleResponse(var isSelected: Boolean = false, var postion: Int = 0, val content: String? = "")
