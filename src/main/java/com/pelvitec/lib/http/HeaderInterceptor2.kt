package com.pelvitec.lib.http

import okhttp3.Interceptor

/**
 * apiService2 的请求头：oauth/token 时带登录返回的 "Basic <authCode>"，之后带 "<token_type> <access_token>"
 */
class HeaderInterceptor2 : Interceptor by HeaderInterceptor()
