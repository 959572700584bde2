/*
 * RxJava error consumer that only prints each received Throwable's stack trace and neither
 * rethrows nor returns anything.
 */
package com.pelvitec.threemedicallinkage.module.home.vm

import io.reactivex.functions.Consumer

object HomeViewModelGetProvinceFromAssetsProvinceClosure3 : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        e.printStackTrace()
    }
}
