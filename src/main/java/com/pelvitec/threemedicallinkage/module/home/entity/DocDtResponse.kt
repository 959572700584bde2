/*
 * Reply model: a BaseResponse whose result holds entries, each wrapping a list of DocDtData.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

import com.pelvitec.lib.http.BaseResponse

// Reply of nps-auth/frm/getUsersByType: result[0].list
data class DocDtResponse(
    val result: List<DocDtList>
) : BaseResponse()

data class DocDtList(val list: List<DocDtData>)
