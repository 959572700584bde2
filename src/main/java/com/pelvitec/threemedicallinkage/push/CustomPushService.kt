/*
 * Subclasses the JPush JCommonService without adding any behaviour of its own.
 */
package com.pelvitec.threemedicallinkage.push

import cn.jpush.android.service.JCommonService

class CustomPushService : JCommonService()
