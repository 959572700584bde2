/*
 * Exposes the notice requests of NewsManager to the UI as LiveData. Each method wraps one LiveData
 * field in a ViewModelSubscribeListener, passes it to the matching NewsManager call, and adds the
 * returned handle to the inherited dispose container. Observers of that field then receive the
 * HttpResponse. The three fetches each report through their own field, while readNotice reports
 * through the inherited baseData.
 */
package com.pelvitec.threemedicallinkage.module.news.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.pelvitec.lib.base.BaseViewModel
import com.pelvitec.lib.http.HttpResponse
import com.pelvitec.lib.http.ViewModelSubscribeListener
import com.pelvitec.threemedicallinkage.module.news.entity.NewsOneResponse
import com.pelvitec.threemedicallinkage.module.news.entity.NewsResponse
import com.pelvitec.threemedicallinkage.module.news.model.NewsManager

class NewsViewModel(application: Application) : BaseViewModel(application) {
    private val newsManager = NewsManager()
    /**
     * newsData and newsTypeData hold the same response type but stay separate, so results of
     * getAllNews and selectNoticesByType never overwrite each other for their observers.
     */
    val newsData = MutableLiveData<HttpResponse<NewsResponse>>()
    val newsTypeData = MutableLiveData<HttpResponse<NewsResponse>>()
    val newsDtTypeData = MutableLiveData<HttpResponse<NewsOneResponse>>()

    // 获取全部通知
    fun getAllNews() {
        dispose.add(newsManager.getAllNews(ViewModelSubscribeListener(newsData)))
    }

    // 按类型获取通知
    fun selectNoticesByType() {
        dispose.add(newsManager.selectNoticesByType(ViewModelSubscribeListener(newsTypeData)))
    }

    // 根据类型获取未阅读通知详细
    fun selectNotReadNoticesByType(typeName: String, pageIndex: String, pageSize: String) {
        // Paging values arrive as strings and are passed to NewsManager unchanged.
        dispose.add(
            newsManager.selectNotReadNoticesByType(
                typeName,
                pageIndex,
                pageSize,
                ViewModelSubscribeListener(newsDtTypeData)
            )
        )
    }

    // 消息通知已读接口
    fun readNotice(gkey: String) {
        // The read result goes to baseData rather than to any of the news fields declared here.
        dispose.add(newsManager.readNotice(gkey, ViewModelSubscribeListener(baseData)))
    }
}
