/*
 * Names a service and its port; SubResultResponse carries one of these.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

data class ServiceInfo(
    val port: Int,
    val serviceName: String
)
