/*
 * Adds the token saved in AccountManager as the Authorization header of each request passing
 * through; when that token is empty, the request goes on unchanged.
 */
package com.pelvitec.lib.http

import com.pelvitec.lib.utils.AccountManager
import okhttp3.Interceptor
import okhttp3.Response

/**
 * apiService 的请求头：带上保存的 token（"<token_type> <access_token>"）
 */
class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = AccountManager.getToken()
        val builder = chain.request().newBuilder()
        if (token.isNotEmpty()) {
            builder.header("Authorization", token)
        }
        return chain.proceed(builder.build())
    }
}
