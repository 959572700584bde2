/*
 * Status holder for one typed response, starting in START with no response.
 */
package com.pelvitec.lib.http

class HttpResponse<T : BaseResponse> : HttpResponseStatus {
    override var status = HttpResponseStatus.Status.START
    override var exception: Throwable? = null

    var response : T? = null
}
