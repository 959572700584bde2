package com.pelvitec.lib.base

/**
 * 购物车信息变化事件
 */
class CartChangeEvent
