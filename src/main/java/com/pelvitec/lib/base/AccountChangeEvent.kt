package com.pelvitec.lib.base

/**
 * 用户账号变化事件
 */
class AccountChangeEvent
