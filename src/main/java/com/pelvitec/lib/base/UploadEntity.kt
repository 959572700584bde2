package com.pelvitec.lib.base

/**
 *@Description: 文件上传后的返回值实体类
 **/
data class UploadEntity(
    val bucketName:String = "",
    val contentType:String = "",
    val fileName:String = "",
    val fileSize:Int
)
