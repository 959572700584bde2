package com.pelvitec.threemedicallinkage.module.news.model

import com.pelvitec.lib.http.BaseApiService
import com.pelvitec.lib.http.BaseResponse
import com.pelvitec.threemedicallinkage.module.news.entity.NewsOneResponse
import com.pelvitec.threemedicallinkage.module.news.entity.NewsResponse
import io.reactivex.Observable
import retrofit2.http.POST
import retrofit2.http.Query

interface NewsApi : BaseApiService {
    /**
     * 返回所有信息
     */
    @POST("nps-auth/websocket/selectNotices")
    fun getAllNews(): Observable<NewsResponse>

    /**
     * 信息类型
     */
    @POST("nps-auth/websocket/selectNoticeTypes")
    fun selectNoticesByType(): Observable<NewsResponse>

    /**
     * 通过消息类型和状态获取消息
     */
    @POST("nps-auth/websocket/selectNotReadNoticesByType")
    fun selectNotReadNoticesByType(@Query("typeName") typeName: String,
                                   @Query("pageIndex") pageIndex: String,
                                   @Query("pageSize") pageSize: String): Observable<NewsOneResponse>


    @POST("nps-auth/websocket/readNotice")
    fun readNotice(@Query("NOTICE_GKEY") gkey: String): Observable<BaseResponse>
}
