package com.pelvitec.lib.base

/**
 * 会员状态变化事件
 */
class MemberStatusChangeEvent
