/*
 * Exception carrying a numeric code, which is either an HTTP status or one of the ERROR constants
 * for client-side failures.
 */
package com.pelvitec.lib.http

class HttpResponseException(val code : Int , message : String?) : Exception(message) {
    enum class ERROR(val code : Int) {
        CONNECT(0x000000FF),
        SSL(0x0000FF00),
        HOST(0x0000FFFF),
        TIMEOUT(0x00FF0000),
        UNKNOWN(0x00FF00FF),
        PARSE(0x00FFFF00)
    }
}
