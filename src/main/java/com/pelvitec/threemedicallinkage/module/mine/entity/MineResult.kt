package com.pelvitec.threemedicallinkage.module.mine.entity

/**
 * Every property has a default, so the JVM class also gets a no-argument constructor. Only var
 * fields can change after creation, and equals and hashCode include them. AVANTAR and CODE default
 * to null, all others to empty strings.
 */
data class MineResult(
    var REAL_NAME_AUTHENTICATED:String="",// 实名认证
    var ADDRESS:String="",// 通讯地址
    val AVANTAR:String?=null,// 头像
    var AVATAR_URL:String?="",// 头像地址
    var BIRTH:String="",// 出生日期
    var BLOOD_TYPE:String="",// 血型
    val CHANGED:String="",// 最后更新时间
    val CHANGER:String="",// 最后更新人
    val CLIENT_NAME:String="",// 客戶
    val DELEGATORS:String="",// 委托方
    val DEPARTMENTS:String="",// 部门
    val DIRECT_MANAGER:String="",// 直接管理员
    var DRUG_ALLERGY:String="",// 药物过敏史
    var EMERGENCY_CONTACT:String="",// 紧急联系人
    val EMERGENCY_CONTACT_ADDRESS:String="",// 紧急联系人地址
    var EMERGENCY_CONTACT_NUMBER:String="",// 紧急联系人电话
    var FAMILY_HISTORY:String="",// 家族病史
    var GENDER:String="",// 性别
    val GKEY:String="",// 主键
    val HOMICILE_PLACE:String="",// 户籍地
    val ID:String="",// Id
    val ID_CARD:String="",// 身份证号
    val MAIL_ADDRESS:String="",// 邮箱
    var MARITAL_STATUS:String="",// 婚姻状况
    var MEDICARE_CARD:String="",// 医保卡号
    var NATIVE_PLACE:String="",// 籍贯
    var TELPHONE:String="",// 手机号
    val TEXT_DISABLE_CN:String="",// 用户状态
    var USER_NAME:String="",// 用户姓名
    val USER_TYPES:String="",// 用户类型

    // 机构信息
    val ORG_GKEY:String="",
    val ORG_NAME:String="",
    val ORG_CODE:String="",

    var CODE:String?=null
)
