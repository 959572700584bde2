/*
 * Declares the toast, loading-view and permission-request operations that the base activity and
 * fragment implement.
 */
package com.pelvitec.lib.base

interface BaseView {

    fun toast(content: String)

    fun showLoadingView(content: String? = null)

    fun hideLoadingView()

    fun requestPermission(permission: String, onGrant: () -> Unit, onDeny: () -> Unit)

}
