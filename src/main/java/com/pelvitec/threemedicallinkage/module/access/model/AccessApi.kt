package com.pelvitec.threemedicallinkage.module.access.model

import com.pelvitec.lib.http.BaseApiService
import com.pelvitec.threemedicallinkage.module.access.entity.AccessResponse

import io.reactivex.Observable

import retrofit2.http.POST
import retrofit2.http.Query

//认证二维码
interface AccessApi : BaseApiService {

    /**
     * 生成认证二维码
     * method POST
     */
    @POST("/nps-medical-base/dataApi/queryEWM")
    fun queryAbbreviation(
        @Query("UUID") UUID: String,
        @Query("idcard") idCard: String,
        @Query("organizeLocation") organizeLocation: String,
        @Query("name") name: String
    ): Observable<AccessResponse>
}
