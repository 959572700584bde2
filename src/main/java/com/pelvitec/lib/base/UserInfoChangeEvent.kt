package com.pelvitec.lib.base

/**
 * Description: 用户资料修改事件
 */
class UserInfoChangeEvent
