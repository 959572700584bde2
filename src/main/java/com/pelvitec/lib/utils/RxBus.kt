/*
 * Process-wide event bus; subscribers get only events posted after they subscribe, filtered to one
 * class.
 */
package com.pelvitec.lib.utils

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object RxBus {

    private val bus: PublishSubject<Any> = PublishSubject.create<Any>()

    fun post(obj: Any) {
        bus.onNext(obj)
    }

    fun <T> toObservable(type: Class<T>): Observable<T> {
        return bus.ofType(type)
    }
}
