package com.pelvitec.lib.base

/**
 * 用户注销事件
 */
class LogoutEvent
