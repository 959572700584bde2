/*
 * Wraps a list of SubscribeListResult items in a single object.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

data class SubscribeList(val list: List<SubscribeListResult>)
