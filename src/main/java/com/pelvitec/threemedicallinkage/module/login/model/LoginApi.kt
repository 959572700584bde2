/*
 * Declares the Retrofit endpoints for token requests, password and code logins, registration,
 * verification codes, phone and password resets, and agreement texts, each returning an RxJava
 * Observable that LoginManager subscribes to. The first three post form-encoded fields, while the
 * rest put any arguments into URL query parameters on a POST with no body.
 */
package com.pelvitec.threemedicallinkage.module.login.model

import com.pelvitec.lib.http.BaseApiService
import com.pelvitec.lib.http.BaseResponse
import com.pelvitec.threemedicallinkage.module.login.entity.LoginDocResponse
import com.pelvitec.threemedicallinkage.module.login.entity.LoginResponse
import com.pelvitec.threemedicallinkage.module.login.entity.SendCodeResponse
import com.pelvitec.threemedicallinkage.module.login.entity.TokenResponse

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Query

interface LoginApi : BaseApiService {

    /**
     * Parameter names do not match the form fields: auth is sent as username, mobile as password,
     * and pwd as grant_type, so callers must pass values in that field order. The leading slash
     * makes Retrofit resolve the path from the host root rather than below the base URL's path.
     */
    @FormUrlEncoded
    @POST("/nps-auth/oauth/token")
    fun oAuth(@Field("username") auth: String, @Field("password") mobile: String, @Field("grant_type") pwd: String): Observable<TokenResponse>

    @FormUrlEncoded
    @POST("/nps-auth/public/login")
    fun mobileLogin(@Field("id") mobile: String, @Field("pwd") pwd: String, @Field("identity") identity: String): Observable<LoginResponse>

    /**
     * Same fields as mobileLogin, but posted to login2 and parsed into LoginDocResponse instead of
     * LoginResponse.
     */
    @FormUrlEncoded
    @POST("/nps-auth/public/login2")
    fun doctorLogin(@Field("id") mobile: String, @Field("pwd") pwd: String, @Field("identity") identity: String): Observable<LoginDocResponse>

    @POST("/nps-text/public/login")
    fun mobileCodeLogin(@Query("phoneNum") mobile: String, @Query("codeKey") codeKey: String, @Query("codeValue") codeValue: String, @Query("identity") identity: String): Observable<LoginResponse>

    /**
     * 用户注册
     * identity :账号类型
     * phoneNum : 手机号
     * ID ：账号
     * pwd ：密码
     * codeKey：验证码key
     * codeValue：验证码
     */
    @POST("nps-text/public/phoneRegister")
    fun phoneRegister(@Query("identity") identity: String, @Query("phoneNum") phoneNum: String, @Query("ID") account: String,
                      @Query("pwd") pwd: String, @Query("codeKey") codeKey: String, @Query("codeValue") codeValue: String): Observable<BaseResponse>

    //获取验证码
    @POST("nps-text/public/sendValidationCode")
    fun sendCode(@Query("phoneNum") phone: String, @Query("ID") account: String, @Query("templateName") template: String): Observable<SendCodeResponse>

    /**
     * Paths without a leading slash, like this one, are resolved relative to the base URL's path,
     * unlike the login endpoints above.
     */
    @POST("nps-text/frm/resetPhone")
    fun resetPhone(@Query("codeKey") codeKey: String, @Query("newPhoneNum") newPhone: String, @Query("codeValue") codeValue: String): Observable<BaseResponse>

    /**
     * Hits the same endpoint as sendCode; only the Kotlin parameter order differs, with ID first
     * and phoneNum second.
     */
    @POST("nps-text/public/sendValidationCode")
    fun sendValidationCode(@Query("ID") phone: String, @Query("phoneNum") phoneNum: String, @Query("templateName") template: String): Observable<SendCodeResponse>

    @POST("nps-text/public/getPhoneNum")
    fun getPhoneNum(@Query("ID") id: String): Observable<BaseResponse>

    //设置密码
    @POST("nps-text/public/resetPwd")
    fun resetPWD(@Query("ID") id: String, @Query("newPwd") newPwd: String, @Query("codeKey") codeKey: String, @Query("codeValue") codeValue: String): Observable<BaseResponse>

    /**
     * Unlike its neighbours, this path has no nps- service prefix.
     */
    @POST("frm/getPrivacyRequestList")
    fun getPrivacy(): Observable<BaseResponse>

    @POST("nps-medical-base/dataApi/queryServiceAgreement")
    fun queryServiceAgreement(): Observable<BaseResponse>

    @POST("nps-medical-base/dataApi/queryPrivacyAgreement")
    fun queryPrivacyAgreement(): Observable<BaseResponse>

    @POST("nps-medical-base/dataApi/queryExemptionAgreement")
    fun queryExemptionAgreement(): Observable<BaseResponse>

}
