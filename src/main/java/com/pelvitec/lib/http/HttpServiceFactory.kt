/*
 * Builds Retrofit services that parse JSON with Gson and return RxJava 2 types. Each service runs
 * over one of two OkHttp configurations that differ only in their header interceptor. Both
 * configurations use 60-second connect, read and write timeouts and retry on connection failure.
 */
package com.pelvitec.lib.http

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object HttpServiceFactory {
    private val mHttpClientBuilder = OkHttpClient.Builder().connectTimeout(60,TimeUnit.SECONDS).readTimeout(60,TimeUnit.SECONDS).writeTimeout(60,TimeUnit.SECONDS).retryOnConnectionFailure(true)

    private val mHttpClientBuilder2 = OkHttpClient.Builder().connectTimeout(60,TimeUnit.SECONDS).readTimeout(60,TimeUnit.SECONDS).writeTimeout(60,TimeUnit.SECONDS).retryOnConnectionFailure(true)

    /**
     * Interceptors are added here, once, so every client built afterwards from either builder
     * carries them.
     */
    init {
        mHttpClientBuilder.addInterceptor(HeaderInterceptor())
        mHttpClientBuilder2.addInterceptor(HeaderInterceptor2())
    }
    /**
     * Each call builds a fresh OkHttpClient and Retrofit. Services for different base URLs share
     * only the builder settings.
     */
    fun <T> createService(clazz : Class<T>, baseUrl : String) : T {
        return Retrofit.Builder().client(mHttpClientBuilder.build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(baseUrl)
            .build().create(clazz)
    }

    fun <T> createService2(clazz : Class<T>, baseUrl : String) : T {
        return Retrofit.Builder().client(mHttpClientBuilder2.build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(baseUrl)
            .build().create(clazz)
    }
}
