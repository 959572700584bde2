/*
 * Declares the app's HTTP calls as a Retrofit interface whose methods each return an RxJava
 * Observable, so a request is sent only when something subscribes. One GET queries shipping
 * status, and two multipart POST paths upload files. Each upload path has two overloads, one
 * taking a list of parts and one taking a single part, with the same bucket and function query
 * parameters.
 */
package com.pelvitec.lib.http

import com.pelvitec.lib.base.QueryShippingResponse
import com.pelvitec.lib.base.UploadResponse

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface BaseApiService {
    /**
     * Token, invoice number and shipping code all travel as query-string parameters, so this
     * request has no body.
     */
    @GET("api/common/queryExpress")
    fun queryShipping(
        @Query("token") token: String,
        @Query("invoice_no") shippingNo: String,
        @Query("shipping_code") shippingCode: String
    ): Observable<QueryShippingResponse>

    @Multipart
    @POST("nps-medical-base/images/uploadImages")
    fun uploadImages(
        @Query("bucketName") bucketName: String,
        @Query("functionName") functionName: String,
        @Part list: List<MultipartBody.Part>
    ): Observable<UploadResponse>

    /**
     * Posts to the same path as the list overload; the compiler picks between them by whether the
     * caller passes one part or a list.
     */
    @Multipart
    @POST("nps-medical-base/images/uploadImages")
    fun uploadImages(
        @Query("bucketName") bucketName: String,
        @Query("functionName") functionName: String,
        @Part image: MultipartBody.Part
    ): Observable<UploadResponse>

    @Multipart
    @POST("nps-medical-base/frm/uploadFiles")
    fun uploadPicture(
        @Query("bucketName") bucketName: String,
        @Query("functionName") functionName: String,
        @Part list: List<MultipartBody.Part>
    ): Observable<UploadResponse>

    /**
     * Like the single-part uploadImages overload, this shares its path with the list version above
     * and is chosen by argument type.
     */
    @Multipart
    @POST("nps-medical-base/frm/uploadFiles")
    fun uploadPicture(
        @Query("bucketName") bucketName: String,
        @Query("functionName") functionName: String,
        @Part image: MultipartBody.Part
    ): Observable<UploadResponse>
}
