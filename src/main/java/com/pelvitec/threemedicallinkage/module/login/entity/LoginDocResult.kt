/*
 * Holds the login result: auth code, departments, gateway proxy address and resource list.
 */
package com.pelvitec.threemedicallinkage.module.login.entity

data class LoginDocResult(
    val authCode: String,
    val departments: List<Department>,
    val gatewayProxy: String,
    val resources: List<Resource>
)
