/*
 * Singleton function object that returns a fresh RegisterFragment on every invoke call.
 */
package com.pelvitec.threemedicallinkage.module.login.ui

internal object LoginActivityRegisterFragmentClosure2 : () -> RegisterFragment {
    override fun invoke(): RegisterFragment {
        return RegisterFragment()
    }
}
