/*
 * Declares the Retrofit HTTP endpoints for statistics, resident management, user search and
 * creation, face lists, face verification and diagnosis updates, each as a POST whose response is
 * parsed into an entity type or BaseResponse. Every method returns an RxJava Observable, which
 * Retrofit's call adapter leaves cold: no request is sent until it is subscribed, and each new
 * subscription sends it again. Callers build the parameter maps themselves, so the key names must
 * match what the server expects.
 */
package com.pelvitec.threemedicallinkage.module.business.model

import com.pelvitec.lib.http.BaseApiService
import com.pelvitec.lib.http.BaseResponse
import com.pelvitec.threemedicallinkage.module.business.entity.FaceAddResponse
import com.pelvitec.threemedicallinkage.module.business.entity.FaceListResponse
import com.pelvitec.threemedicallinkage.module.business.entity.FaceWrongResponse
import com.pelvitec.threemedicallinkage.module.business.entity.StatisticsAllResponse
import com.pelvitec.threemedicallinkage.module.business.entity.StatisticsResponse
import com.pelvitec.threemedicallinkage.module.business.entity.UserAddResponse
import com.pelvitec.threemedicallinkage.module.business.entity.UserSearchResponse
import com.pelvitec.threemedicallinkage.module.mine.entity.ManageResponse

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Apart from faceVerifyExternal2, parameters go into the URL query string through Query or
 * QueryMap, and Retrofit URL-encodes the values, so these POSTs send an empty body; faceQuery
 * sends no parameters at all. The Part annotations carry no name, so each MultipartBody.Part
 * passed to faceVerifyExternal2 must already hold its own form-data name and content, for example
 * one built with MultipartBody.Part.createFormData.
 */
interface BusinessApi : BaseApiService {

    //查询统计接口
    @POST("nps-medical-base/dataApi/queryPatientcCountToDay")
    fun queryPatientcCountToDay(
        @Query("ORG_CODE_GKEY") orgCode: String
    ): Observable<StatisticsResponse>

    //按机构查询统计接口
    @POST("nps-medical-base/dataApi/queryColleFaceGbOrg")
    fun queryColleFaceGbOrg(
        @Query("ORG_KEY") orgCode: String
    ): Observable<StatisticsAllResponse>

    //查询管理列表接口
    @POST("nps-medical-base/dataApi/queryServicesResidentsVo")
    fun queryServicesResidentsVo(
        @QueryMap options: Map<String, String>
    ): Observable<ManageResponse>

    //管理更新
    @POST("nps-medical-base/dataApi/ServicesResidentsUpdate")
    fun servicesResidentsUpdate(
        @QueryMap options: Map<String, String>
    ): Observable<BaseResponse>

    //管理删除
    @POST("nps-medical-base/dataApi/ServicesResidentsDelete")
    fun servicesResidentsDelete(
        @QueryMap options: Map<String, String>
    ): Observable<BaseResponse>

    //搜索人员接口
    @POST("nps-auth/dataApi/auth_user_select_all_info")
    fun selectAllUser(
        @QueryMap options: Map<String, String>
    ): Observable<UserSearchResponse>

    //新增人员接口
    @POST("nps-auth/dataApi/auth_user_insert_by_service")
    fun userInsertByService(
        @QueryMap options: Map<String, String>
    ): Observable<UserAddResponse>

    //添加入住接口
    @POST("nps-medical-base/dataApi/insertServicesResidents")
    fun insertServicesResidents(
        @QueryMap options: Map<String, String>
    ): Observable<BaseResponse>

    //人脸名单查询接口
    @POST("nps-auth/frm/successFace")
    fun faceQuery(
    ): Observable<FaceListResponse>

    //人脸比对接口
    @POST("nps-auth/frm/faceVerifyExternal2")
    @Multipart
    fun faceVerifyExternal2(
        @Part idCard: MultipartBody.Part, @Part name: MultipartBody.Part,
        @Part image: MultipartBody.Part
    ): Observable<FaceAddResponse>

    //人脸错误匹配
    @POST("nps-medical-base/dataApi/addCompareFace")
    fun addCompareFace(
        @QueryMap options: Map<String, String>
    ): Observable<FaceWrongResponse>

    //诊疗信息更新接口
    @POST("nps-medical-base/dataApi/insertReplaceDiagnosisInfo")
    fun insertReplaceDiagnosisInfo(
        @QueryMap options: Map<String, String>
    ): Observable<BaseResponse>

}
