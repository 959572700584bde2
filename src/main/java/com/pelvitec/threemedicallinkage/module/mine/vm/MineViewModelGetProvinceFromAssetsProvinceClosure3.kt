/*
 * Consumes an RxJava error by printing its stack trace, then lets it pass silently.
 */
package com.pelvitec.threemedicallinkage.module.mine.vm

import io.reactivex.functions.Consumer

internal object MineViewModelGetProvinceFromAssetsProvinceClosure3 : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        e.printStackTrace()
    }
}
