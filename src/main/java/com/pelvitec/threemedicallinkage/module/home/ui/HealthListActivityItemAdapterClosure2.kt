/*
 * A stateless singleton factory that builds a new HealthItemAdapter on every call.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import com.pelvitec.threemedicallinkage.module.home.adapter.HealthItemAdapter

internal object HealthListActivityItemAdapterClosure2 : () -> HealthItemAdapter {
    override fun invoke() = HealthItemAdapter()
}
