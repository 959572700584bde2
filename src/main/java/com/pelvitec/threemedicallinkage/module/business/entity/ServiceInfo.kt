/*
 * Pairs a service name with an integer port; FaceWrongResponse carries one of these.
 */
package com.pelvitec.threemedicallinkage.module.business.entity

data class ServiceInfo(
    val port: Int,
    val serviceName: String
)
