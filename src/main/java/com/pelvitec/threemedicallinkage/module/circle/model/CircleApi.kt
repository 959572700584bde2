/*
 * Declares the HTTP endpoints behind the circle feature: inserting and querying circle posts,
 * listing and adding comments, reading a code dictionary by type code and fetching paged medical
 * insurance columns. Every method is a POST whose arguments travel only as URL query parameters,
 * with no request body, and each returns an RxJava Observable of its response type.
 * queryCircleInfo and queryCircleDt share one path and differ only in which query key they send, a
 * title or a post key.
 */
package com.pelvitec.threemedicallinkage.module.circle.model

import com.pelvitec.lib.http.BaseApiService
import com.pelvitec.lib.http.BaseResponse
import com.pelvitec.threemedicallinkage.module.circle.entity.CirCommentResponse
import com.pelvitec.threemedicallinkage.module.circle.entity.CircleResponse
import com.pelvitec.threemedicallinkage.module.circle.entity.DictionaryResponse
import com.pelvitec.threemedicallinkage.module.circle.entity.MedicalResponse
import io.reactivex.Observable
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit builds the implementation from these annotations, and nothing is sent until the
 * returned Observable is subscribed. Because the parameters are non-null Strings, an empty
 * argument still goes out as its key with an empty value.
 */
interface CircleApi : BaseApiService {


    /**
     * 插入分享
     */
    @POST("/nps-medical-base/dataApi/insertCircleInfo")
    fun insertCircleInfo(
        @Query("T_BASE_CIRCLE_INFO_ACCO_RESIDENT_GKEY") key: String,
        @Query("T_BASE_CIRCLE_INFO_TITLE") title: String,
        @Query("T_BASE_CIRCLE_INFO_CONTENT") content: String,
        @Query("COVER") cover:String
    ): Observable<BaseResponse>

    /**
     *  查询 分享
     */
    @POST("/nps-medical-base/dataApi/queryCircleInfo")
    fun queryCircleInfo(
        @Query("T_BASE_CIRCLE_INFO_TITLE") title: String
    ): Observable<CircleResponse>


    /**
     *  查询分享详情
     */
    @POST("/nps-medical-base/dataApi/queryCircleInfo")
    fun queryCircleDt(
        @Query("T_BASE_CIRCLE_INFO_GKEY") key:String
    ):Observable<CircleResponse>


    /**
     * 查看评论
     */
    @POST("/nps-medical-base/dataApi/queryCircleComment")
    fun queryCircleComment(
        @Query("T_BASE_CIRCLE_COMMENT_CIRCLE_GKEY") key: String
    ): Observable<CirCommentResponse>

    /**
     * 添加评论
     */
    @POST("/nps-medical-base/dataApi/insertCircleComment")
    fun insertCircleComment(
        @Query("T_BASE_CIRCLE_COMMENT_ACCO_RESIDENT_GKEY") key: String,
        @Query("T_BASE_CIRCLE_COMMENT_CIRCLE_GKEY") circlekey: String,
        @Query("T_BASE_CIRCLE_COMMENT_CONTENT") content: String
    ): Observable<BaseResponse>

    /**
     * 查询字典
     */
    @POST("/nps-medical-base/dataApi/selectCodeDictionaryList")
    fun selectCodeDictionaryList(
        @Query("dictionaryTypeCode") dictionaryTypeCode: String
    ): Observable<DictionaryResponse>


    /**
     * 查询 医保政策
     */
    @POST("/nps-medical-base/dataApi/queryMedicalInsuranceColumn")
    fun queryMedicalInsuranceColumn(
        @Query("PAGE_INDEX") pageIndex: String,
        @Query("PAGE_SIZE") pageSize: String,
        @Query("T_BASE_MEDICAL_INSURANCE_COLUMN_SUBJECT") subject: String
    ): Observable<MedicalResponse>

}
