/*
 * Package-level constants shared by the app, with no behaviour of their own: string key values,
 * fixed Chinese option lists, a page size kept as text, and small integer values. Callers read the
 * lists by position, so the order of entries is part of what each list means.
 */
package com.pelvitec.threemedicallinkage.utils

const val USER_LOGIN = "USER_LOGIN"

const val USER_REGISTER = "USER_REGISTER"

const val TELPHONE_RESET = "TELPHONE_RESET"

const val PASSWD_RESET = "PASSWD_RESET"

/**
 * These are mutable lists, so any code that adds or removes an entry changes the options for every
 * later reader.
 */
val sexList = mutableListOf("男", "女")

val liveType = mutableListOf("常住", "非常住")

val relativesType = mutableListOf("邻里关系", "父子关系", "母子关系", "父女关系", "母女关系", "祖孙关系", "其他亲属关系", "其它关系")

val nationList = mutableListOf("汉", "壮", "满", "少数民族")

val infoSexList = mutableListOf("未知性别", "男性", "女性", "未说明性别")

val infoMarryList = mutableListOf("未婚", "已婚")

val infoBooldList = mutableListOf("A型", "B型", "AB型", "O型")

val bloodSelectList = mutableListOf("A型", "B型", "AB型", "O型","Rh阴性","Rh阳性","不详")

val infoStateList = mutableListOf("是", "否")

val infoDietList = mutableListOf("主、副食", "荤、素混食", "豆类及豆制品", "鱼虾类", "炒、炖", "其他")

val educationSelectList = mutableListOf("研究生", "本科", "专科", "中专", "技校", "高中", "初中", "小学", "文盲", "不详")

val jobSelectList = mutableListOf("国家机关、党群组织、企、事业单位 负责人", "专业技术人员", "办事人员和有关人员", "商业、服务业人员", "农、林、牧、渔、水利业生产人员", "生产、运输设备操作人员及有关人员", "军人", "不便分类的其他从业人员", "无职业")

val expenseSelectList = mutableListOf("城镇职工基本医疗保险", "城镇居民基本医疗保险", "新型农村合作医疗", "贫困救助", "商业医疗保险", "全公费", "全自费", "其他")

/**
 * Some entries end in padding spaces. These spaces are part of the string, so an exact match must
 * include them. The same holds for historySelectList and disabilitySelectList.
 */
val allergySelectList = mutableListOf("无     ", "青霉素", "磺胺  ", "链霉素", "其他  ")

val historySelectList = mutableListOf("无  ", "高血压", "糖尿病", "冠心病", "慢性阻塞性肺疾病", "恶性肿瘤", "脑卒中", "严重精神障碍", "结核病", "肝炎", "其他法定传染病", "职业病", "其他")

val disabilitySelectList = mutableListOf("无残疾 ", "视力残疾", "言语残疾", "听力残疾", "肢体残疾", "智力残疾", "精神残疾", "其他残疾")

val selectList = mutableListOf("医保使用", "医疗事故")

/**
 * Held as a String, not a number, so it can be passed on as text without conversion.
 */
const val pageSize = "15"

/**
 * Anyone can read these, but only code in this file can reassign them. Because they are not const,
 * they are read at runtime.
 */
var FAMILY_ADD = "family_add"
    private set

var FAMILY_INFO = "family_info"
    private set

var EXPRESS_ADD = "express_add"
    private set

var EXPRESS_INFO = "express_info"
    private set

var DAILY_INFO = "daily_info"
    private set

//单参数传参标志位
const val COMMON_KEY = "common_key"
//双参数传参标志位
const val COMMON_STATE = "common_state"
const val COMMON_SUM = "common_sum"
//传递数据
const val COMMON_INFO = "common_info"

const val COMMON_DEFAULT = 0

const val COMMON_INTENT = 666

const val COMMON_COUNT = 1

const val COMMON_COUNT_TWO = 2

const val COMMON_COUNT_THREE = 3

const val COMMON_COUNT_FOUR = 4

const val COMMON_COUNT_FIVE = 5

const val COMMON_SEVEN = 7
