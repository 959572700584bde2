/*
 * A stateless callback that does nothing. The upload click handler passes it to requestPermission.
 */
package com.pelvitec.threemedicallinkage.module.business.ui

/**
 *权限拒绝处理类
 */
object PermissionDeniedAction : () -> Unit {
    override fun invoke() {
    }
}
