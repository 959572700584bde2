/*
 * Extends BaseResponse with dictionary entries nested as a list of lists of DictionaryResult; only
 * result and sid are typed, and the other fields stay Any.
 */
package com.pelvitec.threemedicallinkage.module.circle.entity

import com.pelvitec.lib.http.BaseResponse

data class DictionaryResponse(
        val exceptionGkey: Any,
        val metrics: Any,
        val params: Any,
        val responseCode: Any,
        val result: List<List<DictionaryResult>>,
        val serviceInfo: Any,
        val sid: String,
        val totalMetrics: Any,
        val version: Any
) : BaseResponse() {


}
