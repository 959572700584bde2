package com.pelvitec.lib.base

/**
 * 用户余额变化事件
 */
class BalanceChangeEvent
