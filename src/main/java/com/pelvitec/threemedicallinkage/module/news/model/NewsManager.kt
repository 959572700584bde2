package com.pelvitec.threemedicallinkage.module.news.model

import com.pelvitec.lib.http.BaseManager
import com.pelvitec.lib.http.BaseResponse
import com.pelvitec.lib.http.ResponseSubscribeListener
import com.pelvitec.lib.http.SubscribeListener
import com.pelvitec.threemedicallinkage.module.news.entity.NewsOneResponse
import com.pelvitec.threemedicallinkage.module.news.entity.NewsResponse
import io.reactivex.disposables.Disposable

class NewsManager : BaseManager<NewsApi>(NewsApi::class.java) {

    fun getAllNews(listener: SubscribeListener<NewsResponse>): Disposable {
        return subscribe(apiService.getAllNews(), ResponseSubscribeListener(listener))
    }

    fun selectNoticesByType(listener: SubscribeListener<NewsResponse>): Disposable {
        return subscribe(apiService.selectNoticesByType(), ResponseSubscribeListener(listener))
    }

    fun selectNotReadNoticesByType(typeName: String,
                                   pageIndex: String,
                                   pageSize: String,
                                   listener: SubscribeListener<NewsOneResponse>): Disposable {
        return subscribe(apiService.selectNotReadNoticesByType(typeName, pageIndex, pageSize), ResponseSubscribeListener(listener))
    }

    fun readNotice(gkey: String, listener: SubscribeListener<BaseResponse>): Disposable {
        return subscribe(apiService.readNotice(gkey), ResponseSubscribeListener(listener))
    }

}
