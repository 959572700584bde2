/*
 * Declares the Retrofit HTTP endpoints behind the personal-center screens: profile and avatar,
 * insurance payment and usage queries, region lookups, feedback and appeals, appointments,
 * real-name and face verification, assistant registration, health records and logout. Every method
 * is a POST that returns an RxJava Observable of a response entity, and the network call happens
 * only when that Observable is subscribed. Most arguments travel as URL query parameters, even
 * though the verb is POST. The multipart methods send their form fields and files as request
 * parts. The five region lookups all take a PARENT_GKEY and return ProvincesResponse, so a caller
 * walks down the levels by passing the key of the item chosen at the level above.
 */
package com.pelvitec.threemedicallinkage.module.mine.model

import com.pelvitec.lib.http.BaseApiService
import com.pelvitec.lib.http.BaseResponse
import com.pelvitec.threemedicallinkage.module.home.entity.BaseDoubleResultResponse
import com.pelvitec.threemedicallinkage.module.home.entity.UserHealthyResponse
import com.pelvitec.threemedicallinkage.module.mine.entity.AboutResponse
import com.pelvitec.threemedicallinkage.module.mine.entity.AppealResponse
import com.pelvitec.threemedicallinkage.module.mine.entity.AuthPutResponse
import com.pelvitec.threemedicallinkage.module.mine.entity.AuthResponse
import com.pelvitec.threemedicallinkage.module.mine.entity.AuthenticatedResponse
import com.pelvitec.threemedicallinkage.module.mine.entity.MedicalListEntity
import com.pelvitec.threemedicallinkage.module.mine.entity.MedicalResultEntity
import com.pelvitec.threemedicallinkage.module.mine.entity.MedicalUseResponse
import com.pelvitec.threemedicallinkage.module.mine.entity.MineResponse
import com.pelvitec.threemedicallinkage.module.mine.entity.MySubscribeResponse
import com.pelvitec.threemedicallinkage.module.mine.entity.ProvincesResponse

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface MineApi : BaseApiService {

    /**
     * 个人信息
     */
    @POST("nps-auth/dataApi/getPersonalInfomation")
    fun getPersonalInfomation(): Observable<MineResponse>

    /**
     * 更新头像
     */
    @Multipart
    @POST("nps-auth/dataApi/updateAvatar")
    fun updateAvater(
        @Query("GKEY") key: String,
        @Part file: MultipartBody.Part
    ): Observable<BaseResponse>

    /**
     * 更新头像
     */
    @Multipart
    @POST("nps-auth/frm/uploadFiles")
    fun updateAvater2(
        @Part bucketName: MultipartBody.Part,
        @Part functionName: MultipartBody.Part,
        @Part file: MultipartBody.Part
    ): Observable<BaseResponse>

    /**
     * 更新个人信息
     */
    @POST("nps-auth/dataApi/updatePersonalInfomation")
    fun updatePersonalInfomation(
        @Query("GKEY") key: String,
        @QueryMap map: Map<String, String>
    ): Observable<BaseResponse>


    /**
     * 已参保人员信息  T_BASE_RESIDENT_PAYMENT_DETAIL
     */
    @POST("nps-medical-base/dataApi/queryResidentPaymentDetail")
    fun queryInsurance(
        @Query("T_BASE_RESIDENT_PAYMENT_DETAIL_SOCIAL_SECURITY_NUMBER") key: String,
        @Query("START_TIME") star: String,
        @Query("END_TIME") end: String
    ): Observable<BaseDoubleResultResponse<MedicalListEntity>>

    /**
     * 医保使用详情 T_BASE_MEDICAL_INSURANCE
     */
    @POST("nps-medical-base/dataApi/queryMedicalInsurance")
    fun queryMedicalInsurance(
        @Query("T_BASE_MEDICAL_INSURANCE_DOCUMENT_NUMBER") key: String,
        @Query("START_TIME") star: String,
        @Query("END_TIME") end: String
    ): Observable<MedicalUseResponse>

    /**
     * 医保使用详情 T_BASE_MEDICAL_INSURANCE_SET_EMPTY
     */
    @POST("nps-medical-base/dataApi/queryMedicalInsuranceSetEmptyApp")
    fun queryMedicalInsuranceSetEmpty(
        @Query("T_BASE_MEDICAL_INSURANCE_SET_SOCIAL_SECURITY_NUMBER") key: String,
        @Query("START_TIME") star: String,
        @Query("END_TIME") end: String,
        @Query("PAGE_INDEX") pageIndex: String,
        @Query("PAGE_SIZE") pageSize: String
    ): Observable<MedicalResultEntity>

    /**
     * 获取省
     */
    @POST("nps-auth/frm/getProvincesByCountry")
    fun getProvincesByCountry(@Query("PARENT_GKEY") key: String): Observable<ProvincesResponse>

    /**
     * 获取区县
     */
    @POST("nps-auth/frm/getCountiesByCity")
    fun getCountiesByCity(@Query("PARENT_GKEY") key: String): Observable<ProvincesResponse>

    /**
     * 获取乡镇
     */
    @POST("nps-auth/frm/getTownsByCounty")
    fun getTownsByCounty(@Query("PARENT_GKEY") key: String): Observable<ProvincesResponse>

    /**
     * 获取村
     */
    @POST("nps-auth/frm/getCommitteesByTown")
    fun getCommitteesByTown(@Query("PARENT_GKEY") key: String): Observable<ProvincesResponse>

    /**
     * 获取城市
     */
    @POST("nps-auth/frm/getCitiesByProvince")
    fun getCitiesByProvince(@Query("PARENT_GKEY") key: String): Observable<ProvincesResponse>

    /**
     * 关于我们
     */
    @POST("nps-medical-base/dataApi/queryAboutUsInfo")
    fun queryAboutUsInfo(): Observable<AboutResponse>

    /**
     * 提交意见表
     */
    @POST("nps-medical-base/dataApi/insertFeedbackInfo")
    fun insertFeedbackInfo(
        @Query("T_BASE_FEEDBACK_INFO_RESIDENT_GKEY") key: String,
        @Query("T_BASE_FEEDBACK_INFO_CONTENT") content: String,
        @Query("T_BASE_FEEDBACK_INFO_FEEDBACK_IMAGEPATH") imgUrl: String,
        @Query("T_BASE_FEEDBACK_INFO_PHONE_NUM") phone: String
    ): Observable<BaseResponse>

    /**
     * 投诉建议列表
     * */
    @POST("nps-medical-base/dataApi/queryAppealInfo")
    fun queryAppealInfo(
        @Query("T_BASE_APPEAL_INFO_RESIDENT_GKEY") key: String
    ): Observable<AppealResponse>

    /**
     * 我的预约
     * */
    @POST("nps-medical-base/dataApi/queryOrderRegistrInfoVo")
    fun queryOrderRegistrInfoVo(
        @Query("T_BASE_ORDER_REGISTR_RESIDENT_NAME") id: String,
        @Query("T_BASE_ORDER_REGISTR_ID_CARD") idCard: String,
        @Query("PAGE_INDEX") page: String,
        @Query("PAGE_SIZE") size: String
    ): Observable<MySubscribeResponse>

    /**
     * 新增反馈
     * */
    @POST("nps-medical-base/dataApi/insertAppealInfo")
    fun insertAppealInfo(
        @Query("T_BASE_APPEAL_INFO_RESIDENT_GKEY") key: String,
        @Query("T_BASE_APPEAL_INFO_TITLE") title: String,
        @Query("T_BASE_APPEAL_INFO_TYPE") type: String,
        @Query("T_BASE_APPEAL_INFO_CONTENT") content: String
    ): Observable<BaseResponse>

    /**
     * 实名认证
     * */
    @POST("nps-auth/frm/isRealNameAuthorized")
    fun isRealNameAuthorized(): Observable<AuthResponse>

    /**
     * 人脸识别认证
     * */
    @Multipart
    @POST("nps-auth/frm/faceVerifyV2")
    fun faceVerifyV2(
        @Part name: MultipartBody.Part,
        @Part idCard: MultipartBody.Part,
        @Part image: MultipartBody.Part
    ): Observable<AuthPutResponse>

    /**
     * 帮办人信息注册
     * */
    @POST("nps-medical-base/dataApi/insertResidentAuth")
    @Multipart
    fun insertResidentAuth(
        @Query("T_BASE_RESIDENT_AUTH_RESIDENT_GKEY") gkey: String,
        @Query("T_BASE_RESIDENT_AUTH_ID_CARD_NAME") name: String,
        @Query("T_BASE_RESIDENT_AUTH_IDCARD") idcard: String,
        @Query("T_BASE_RESIDENT_AUTH_MI_NO") mi_no: String,
        @Part files: MutableList<MultipartBody.Part>
    ): Observable<BaseResponse>

    /**
     * 查询帮办人
     * */
    @POST("nps-medical-base/dataApi/queryResidentAuth")
    fun queryResidentAuth(
        @Query("T_BASE_RESIDENT_AUTH_RESIDENT_GKEY") key: String,
        @Query("T_BASE_RESIDENT_AUTH_CHECK_STATUS") status: String,
        @Query("NotImages") noImg: String
    ): Observable<AuthenticatedResponse>

    /**
     * 帮办人信息
     */
    @POST("nps-medical-base/dataApi/queryUserHealthy")
    fun queryUserHealthy(@Query("TRUSTEESHIP_GKEY") key: String): Observable<UserHealthyResponse>

    /**
     * 查询家庭成员病史
     */
    @POST("nps-auth/frm/getUserFamilyHistory")
    fun getUserFamilyHistory(@Query("TO_USER") key: String): Observable<BaseResponse>

    /**
     * 添加健康信息
     * */
    @POST("nps-medical-base/dataApi/insertUserHealthy")
    fun insertUserHealthy(@QueryMap map: Map<String, String>): Observable<BaseResponse>

    /**
     * 登出
     */
    @POST("nps-auth/frm/logout")
    fun logout(): Observable<BaseResponse>
}
