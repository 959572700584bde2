/*
 * Wrapper for the notice list, which may be null and is mutable.
 */
package com.pelvitec.threemedicallinkage.module.news.entity

data class NewsOneResult(
        //通知列表
        val list: MutableList<NewsOneData>?
)
