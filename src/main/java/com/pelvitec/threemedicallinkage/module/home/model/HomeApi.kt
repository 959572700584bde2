/*
 * Declares the home module's Retrofit endpoint contract. Each method stands for one HTTP request
 * and returns an RxJava Observable that emits the parsed response entity. Most calls are POSTs
 * whose arguments travel as URL query parameters, not in a request body. The exceptions are the
 * two multipart form posts and the version GET, whose URL the caller supplies. The methods share
 * no state, so they can be called in any order. A request goes out only when the returned
 * Observable is subscribed to, and again for each further subscription.
 */
package com.pelvitec.threemedicallinkage.module.home.model

import com.pelvitec.lib.http.BaseApiService
import com.pelvitec.lib.http.BaseResponse
import com.pelvitec.threemedicallinkage.module.home.entity.BaseDoubleResultResponse
import com.pelvitec.threemedicallinkage.module.home.entity.BaseResultStringResponse
import com.pelvitec.threemedicallinkage.module.home.entity.DailyResponse
import com.pelvitec.threemedicallinkage.module.home.entity.DepDotResponse
import com.pelvitec.threemedicallinkage.module.home.entity.DepInfoResponse
import com.pelvitec.threemedicallinkage.module.home.entity.DepartmentResponse
import com.pelvitec.threemedicallinkage.module.home.entity.DocDtResponse
import com.pelvitec.threemedicallinkage.module.home.entity.DoctorResponse
import com.pelvitec.threemedicallinkage.module.home.entity.ExpressResponse
import com.pelvitec.threemedicallinkage.module.home.entity.FamilyResponse
import com.pelvitec.threemedicallinkage.module.home.entity.FamousResponse
import com.pelvitec.threemedicallinkage.module.home.entity.HealthCheckEntity
import com.pelvitec.threemedicallinkage.module.home.entity.HealthClinicEntity
import com.pelvitec.threemedicallinkage.module.home.entity.HealthExaminationEntity
import com.pelvitec.threemedicallinkage.module.home.entity.HealthHospitalizeEntity
import com.pelvitec.threemedicallinkage.module.home.entity.HealthInfo2Response
import com.pelvitec.threemedicallinkage.module.home.entity.HealthInfoResponse
import com.pelvitec.threemedicallinkage.module.home.entity.HealthOperationEntity
import com.pelvitec.threemedicallinkage.module.home.entity.HealthRecipeEntity
import com.pelvitec.threemedicallinkage.module.home.entity.HealthTreatEntity
import com.pelvitec.threemedicallinkage.module.home.entity.HomeResponse
import com.pelvitec.threemedicallinkage.module.home.entity.PrescriptionResponse
import com.pelvitec.threemedicallinkage.module.home.entity.SubResultResponse
import com.pelvitec.threemedicallinkage.module.home.entity.SubscribeListResponse
import com.pelvitec.threemedicallinkage.module.home.entity.SubscribeResponse
import com.pelvitec.threemedicallinkage.module.home.entity.UserHealthyResponse
import com.pelvitec.threemedicallinkage.module.home.entity.VersionEntity
import com.pelvitec.threemedicallinkage.module.home.entity.WearResponse

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface HomeApi : BaseApiService {
    // 首页banner查询
    @POST("/nps-medical-base/dataApi/queryBannerInfo")
    fun homeData(): Observable<HomeResponse>

    // 日常防护查询
    @POST("/nps-medical-base/dataApi/queryDailyProtection")
    fun queryDailyProtection(@Query("T_BASE_DAILY_PRO_TITLE") title: String): Observable<DailyResponse>

    // 检查检验单查询
    @POST("/nps-medical-base/dataApi/queryInspectionPrescription")
    fun queryInspectionPrescription(@Query("T_BASE_INSPECTION_PRESCRIPTION_TITLE") title: String): Observable<PrescriptionResponse>

    // 智能穿戴设备数据查询
    @POST("nps-medical-base/dataApi/querySmartWearable")
    fun querySmartWearable(@Query("GKEY") key: String): Observable<WearResponse>

    // 名医查询
    @POST("/nps-medical-base/dataApi/queryFamousDoctor")
    fun queryFamousDoctor(
        @Query("T_BASE_FAMOUS_DOCTOR_DOCTOR_NAME") search: String,
        @Query("T_BASE_FAMOUS_DOCTOR_GKEY") gkey: String,
        @Query("PAGE_INDEX") pageIndex: String,
        @Query("PAGE_SIZE") pageSize: String
    ): Observable<FamousResponse>

    // 就诊人贴心关怀查询
    @POST("/nps-medical-base/dataApi/queryDoctorRecommend")
    fun queryDoctorRecommend(@Query("T_BASE_DOCTOR_RECOMMEND_RECOMMENDED") recommend: String): Observable<DoctorResponse>

    // 获取绑定就诊人列表数据
    @POST("/nps-medical-base/dataApi/queryTrusteeship")
    fun queryFamily(@Query("T_BASE_TRUSTEESHIP_RESIDENT_GKEY") key: String): Observable<FamilyResponse>

    // 查询健康档案信息
    @POST("nps-medical-base/dataApi/queryUserHealthy")
    fun queryUserHealthy(@Query("RESIDENT_GKEY") key: String): Observable<UserHealthyResponse>

    // 待缴费查询
    @POST("/nps-medical-base/dataApi/queryResidentPaymentDetail")
    fun queryResidentPaymentDetail(
        @Query("T_BASE_RESIDENT_PAYMENT_DETAIL_PAYMENT_YEAR") year: String,
        @Query("T_BASE_RESIDENT_PAYMENT_DETAIL_SOCIAL_SECURITY_NUMBER") idCard: String
    ): Observable<HealthInfo2Response>

    // 更改住院病历隐私状态
    @POST("nps-medical-base/dataApi/privacyInpatientRecord")
    fun privacyInpatientRecord(
        @Query("T_BASE_INPATIENT_RECORD_GKEY") key: String,
        @Query("T_BASE_INPATIENT_RECORD_IS_PRIVACY") privacy: String
    ): Observable<BaseResponse>

    // 更改门诊就诊信息隐私状态
    @POST("nps-medical-base/dataApi/privacyOutpatientEmergency")
    fun privacyOutpatientEmergency(
        @Query("T_BASE_OUTPATIENT_EMERGENCY_GKEY") key: String,
        @Query("T_BASE_OUTPATIENT_EMERGENCY_IS_PRIVACY") privacy: String
    ): Observable<BaseResponse>

    // 更改体检信息隐私状态
    @POST("nps-medical-base/dataApi/privacyPhysicalExamination")
    fun privacyPhysicalExamination(
        @Query("T_BASE_PHYSICAL_EXAMINATION_GKEY") key: String,
        @Query("T_BASE_PHYSICAL_EXAMINATION_IS_PRIVACY") privacy: String
    ): Observable<BaseResponse>

    // 查询就诊卡信息
    @POST("nps-medical-base/dataApi/queryPatientRegisterInfo")
    fun queryPatientRegisterInfo(@Query("RESIDENT_GKEY") key: String): Observable<BaseDoubleResultResponse<HealthTreatEntity>>

    // 体检信息查询
    @POST("nps-medical-base/dataApi/queryPhysicalExamination")
    fun queryPhysicalExamination(@Query("RESIDENT_GKEY") key: String, @Query("emeType") emeType: String): Observable<BaseDoubleResultResponse<HealthExaminationEntity>>

    // 查询就诊人所对应的处方信息
    @POST("nps-medical-base/dataApi/queryPrescriptionDetailsVo")
    fun queryPrescriptionDetailsVo(@Query("REG_DOC_NO") docNo: String): Observable<BaseDoubleResultResponse<HealthRecipeEntity>>

    // 体检信息详情类型查询
    @POST("nps-medical-base/dataApi/queryPhyExType")
    fun queryPhyExType(@Query("EXAMINATION_ID_GKEY") key: String): Observable<BaseResultStringResponse>

    // 门诊就诊信息查询
    @POST("nps-medical-base/dataApi/queryCureInfo")
    fun queryCureInfo(@Query("REG_DOC_NO") key: String): Observable<BaseDoubleResultResponse<HealthClinicEntity>>

    // 手术信息查询
    @POST("nps-medical-base/dataApi/queryOperation")
    fun queryOperation(@Query("REG_DOC_NO") key: String): Observable<BaseDoubleResultResponse<HealthOperationEntity>>

    // 检查信息查询
    @POST("nps-medical-base/dataApi/queryInspectionReport")
    fun queryInspectionReport(@Query("REG_DOC_NO") key: String): Observable<BaseDoubleResultResponse<HealthCheckEntity>>

    // 出院信息查询
    @POST("nps-medical-base/dataApi/queryCheckoutReport")
    fun queryCheckoutReport(@Query("REG_DOC_NO") key: String): Observable<BaseResponse>

    // 住院病历查询
    @POST("nps-medical-base/dataApi/queryInpatientRecord")
    fun queryInpatientRecord(@Query("REG_DOC_NO") key: String): Observable<BaseDoubleResultResponse<HealthHospitalizeEntity>>

    // -------------------------------- 通用 --------------------------------
    @POST("nps-medical-base/dataApi/dataEncryption")
    fun dataEncryption(@Query("origin") origin: String, @Query("mobileNo") mobileNo: String): Observable<SubscribeResponse>

    /**
     * This has the same contract as dataEncryption above, plus the resident's ID card number and
     * name as the idCard and Name query parameters. The parameter names go out exactly as written,
     * capital N included. Both methods decode into SubscribeResponse.
     */
    @POST("nps-medical-base/dataApi/dataEncryptionPeoplesHospital")
    fun dataEncryptionPeoplesHospital(@Query("origin") origin: String, @Query("mobileNo") mobileNo: String, @Query("idCard") idCard: String, @Query("Name") name: String): Observable<SubscribeResponse>

    /**
     * This targets the nps-auth service rather than nps-medical-base. The single argument goes out
     * as SEARCH_VALUE, and the result decodes into SubscribeListResponse.
     */
    @POST("nps-auth/dataApi/selectOrganizationListBySearchValue")
    fun selectOrganization(@Query("SEARCH_VALUE") key: String): Observable<SubscribeListResponse>

    /**
     * This looks up a user by GKEY on nps-auth and decodes into HealthInfoResponse. Unlike the
     * nps-auth paths just before and after it, this one starts with a slash, so it resolves from
     * the host root.
     */
    @POST("/nps-auth/frm/getUserDetailByGkey")
    fun getUserDetailByGkey(@Query("GKEY") key: String): Observable<HealthInfoResponse>

    // 常用科室查询
    @POST("nps-medical-base/dataApi/queryDeptInfo")
    fun queryDeptInfo(@Query("orgCode") key: String): Observable<DepInfoResponse>

    // 科室医生查询
    @POST("nps-medical-base/dataApi/queryDoctorInfo")
    fun queryDoctorInfo(@Query("orgCode") key: String, @Query("deptCode") code: String): Observable<DepDotResponse>

    /**
     * This lists departments for an organisation key on nps-auth and returns DepartmentResponse.
     * Compare queryDeptInfo above, which sends an orgCode to nps-medical-base and returns
     * DepInfoResponse.
     */
    @POST("nps-auth/frm/selectDepartmentByOrgGkey")
    fun selectDepartmentByOrgGkey(@Query("orgGkey") key: String): Observable<DepartmentResponse>


    // 收货地址查询
    @POST("/nps-medical-base/dataApi/queryReceivingAddress")
    fun queryReceivingAddress(@Query("T_BASE_RECEIVING_ADDRESS_RESIDENT_GKEY") key: String): Observable<ExpressResponse>

    /**
     * The resident key goes out as its own parameter, and every entry of map is appended after it
     * as a further query parameter, URL-encoded like the rest. If map also holds
     * T_BASE_RECEIVING_ADDRESS_RESIDENT_GKEY, that parameter appears twice in the URL. An empty
     * map sends only the key.
     */
    @POST("/nps-medical-base/dataApi/insertReceivingAddress")
    fun insertReceivingAddress(
        @Query("T_BASE_RECEIVING_ADDRESS_RESIDENT_GKEY") key: String,
        @QueryMap map: Map<String, String>
    ): Observable<BaseResponse>

    /**
     * The request shape matches insertReceivingAddress and differs only in path. No fixed
     * parameter names the address being changed, so any such identifier can only travel inside
     * map.
     */
    @POST("/nps-medical-base/dataApi/updateReceivingAddress")
    fun updateReceivingAddress(
        @Query("T_BASE_RECEIVING_ADDRESS_RESIDENT_GKEY") key: String,
        @QueryMap map: Map<String, String>
    ): Observable<BaseResponse>

    /**
     * This deletes by the address's own key, T_BASE_RECEIVING_ADDRESS_GKEY, not by the resident
     * key that the query, insert and update calls use.
     */
    @POST("/nps-medical-base/dataApi/deleteReceivingAddress")
    fun deleteReceivingAddress(@Query("T_BASE_RECEIVING_ADDRESS_GKEY") key: String): Observable<BaseResponse>

    // 绑定就诊人列表数据接口
    @POST("/nps-medical-base/dataApi/insertTrusteeship")
    fun insertTrusteeship(
        @Query("T_BASE_TRUSTEESHIP_RESIDENT_GKEY") resident: String,
        @QueryMap map: Map<String, String>?
    ): Observable<BaseResponse>

    // 修改绑定就诊人列表数据接口
    @POST("/nps-medical-base/dataApi/updateTrusteeship")
    fun updateTrusteeship(
        @Query("T_BASE_TRUSTEESHIP_RESIDENT_GKEY") resident: String,
        @QueryMap map: Map<String, String>?
    ): Observable<BaseResponse>

    // 解绑定就诊人列表数据
    @POST("/nps-medical-base/dataApi/deleteTrusteeship")
    fun deleteTrusteeship(@Query("T_BASE_TRUSTEESHIP_GKEY") key: String): Observable<BaseResponse>

    // 检查检验单详情查询
    @POST("/nps-medical-base/dataApi/queryInspectionPrescription")
    fun queryInspectionDt(@Query("T_BASE_INSPECTION_PRESCRIPTION_GKEY") inspection: String): Observable<PrescriptionResponse>

    // 成员贴心关怀推荐
    @POST("/nps-auth/frm/getUsersByType")
    fun doctorRecommendDt(
        @Query("USER_TYPE") type: String,
        @Query("pageIndex") pageIndex: String,
        @Query("pageSize") pageSize: String,
        @Query("USER_GKEY") gkey: String
    ): Observable<DocDtResponse>

    @Multipart
    @POST("/nps-medical-base/dataApi/saveHelpLocation")
    fun saveHelpLocation(@Part phone: MultipartBody.Part?, @Part longitude: MultipartBody.Part?, @Part latitude: MultipartBody.Part?): Observable<BaseResponse>

    // 门诊信息查询（表单提交）
    @Multipart
    @POST("nps-medical-base/dataApi/queryOutpatientInfo")
    fun queryOutpatientInfo(
        @Part data1: MultipartBody.Part?, @Part data2: MultipartBody.Part?, @Part data3: MultipartBody.Part?, @Part data4: MultipartBody.Part?,
        @Part data5: MultipartBody.Part?, @Part data6: MultipartBody.Part?, @Part data7: MultipartBody.Part?, @Part data8: MultipartBody.Part?,
        @Part data9: MultipartBody.Part?, @Part data10: MultipartBody.Part?, @Part data11: MultipartBody.Part?, @Part data12: MultipartBody.Part?,
        @Part data13: MultipartBody.Part?, @Part data14: MultipartBody.Part?, @Part data15: MultipartBody.Part?, @Part data16: MultipartBody.Part?,
        @Part data17: MultipartBody.Part?, @Part data18: MultipartBody.Part?, @Part data19: MultipartBody.Part?, @Part data20: MultipartBody.Part?,
        @Part data21: MultipartBody.Part?, @Part data22: MultipartBody.Part?, @Part data23: MultipartBody.Part?, @Part data24: MultipartBody.Part?,
        @Part data25: MultipartBody.Part?, @Part data26: MultipartBody.Part?
    ): Observable<SubResultResponse>

    @GET
    fun getVersion(@Url url: String): Observable<VersionEntity>
}
