/*
 * Singleton function object that returns a fresh LoginFragment on every invoke call.
 */
package com.pelvitec.threemedicallinkage.module.login.ui

internal object LoginActivityLoginFragmentClosure2 : () -> LoginFragment {
    override fun invoke(): LoginFragment {
        return LoginFragment()
    }
}
