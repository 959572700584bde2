/*
 * Status holder for list results, starting in START with an empty list.
 */
package com.pelvitec.lib.http

import java.util.ArrayList

class CustomUIResponse<T> : HttpResponseStatus {
    override var status = HttpResponseStatus.Status.START
    override var exception: Throwable? = null

    var list : List<T> = ArrayList()
}
