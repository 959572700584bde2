/*
 * Carries a list of shipping detail entries on the base response, which is empty when none are
 * given.
 */
package com.pelvitec.lib.base

import com.pelvitec.lib.http.BaseResponse

data class QueryShippingResponse (
    val data:List<ShippingDetailEntity> = ArrayList()
) : BaseResponse()
