/*
 * Holds one news or notification record that both adapters display; it is Serializable, so it can
 * travel in a Bundle or Intent extra.
 */
package com.pelvitec.threemedicallinkage.module.news.entity

import java.io.Serializable

data class NewsOneData(val CHANGED:String,
                       val CHANGER:String,
                       val CONTENT:String,

                       val CREATED:String,
                       val CREATOR:String,
                       val GKEY:String,
                       val HREF:String,
                       val IS_DELETED:Int, //是否已读 1是已读
                       val PRIORITY:String,
                       val TYPE_GKEY:String,
                       val TYPE_NAME:String, //展示的文字
                       val NAME:String
): Serializable
