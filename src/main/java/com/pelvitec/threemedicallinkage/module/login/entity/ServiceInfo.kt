/*
 * Names a service and stores its port as untyped Any.
 */
package com.pelvitec.threemedicallinkage.module.login.entity

data class ServiceInfo(
    val port: Any,
    val serviceName: String
)
