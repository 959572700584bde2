/*
 * Singleton function object that builds a new ForgetFragment on each call.
 */
package com.pelvitec.threemedicallinkage.module.login.ui

internal object LoginActivityForgetFragmentClosure2 : () -> ForgetFragment {
    override fun invoke(): ForgetFragment {
        return ForgetFragment()
    }
}
