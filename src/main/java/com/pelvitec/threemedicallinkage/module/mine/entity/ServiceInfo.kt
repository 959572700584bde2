/*
 * Pairs a service name with its Int port number as one value.
 */
package com.pelvitec.threemedicallinkage.module.mine.entity

data class ServiceInfo(
    val port: Int,
    val serviceName: String
)
