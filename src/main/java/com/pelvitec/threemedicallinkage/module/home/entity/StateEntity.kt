/*
 * Code and message pair; both default to empty strings and may also be null.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

data class StateEntity(
        val code: String? = "",
       var message: String? = ""
)
