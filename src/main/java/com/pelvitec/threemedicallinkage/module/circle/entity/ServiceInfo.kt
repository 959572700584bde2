/*
 * Name and port of the service that sent a MedicalResponse.
 */
package com.pelvitec.threemedicallinkage.module.circle.entity

data class ServiceInfo(
    val port: Int,
    val serviceName: String
)
