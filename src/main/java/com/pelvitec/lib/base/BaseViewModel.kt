/*
 * Bridges RxBus events to LiveData. Each subscribe method listens for one event type, forwards
 * every event on the main thread into its private LiveData, and returns that LiveData for the view
 * to observe. All subscriptions go into one CompositeDisposable, and onCleared disposes it, so the
 * subscriptions end with the view model.
 */
package com.pelvitec.lib.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.pelvitec.lib.http.BaseResponse
import com.pelvitec.lib.http.HttpResponse
import com.pelvitec.lib.utils.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

open class BaseViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Each of these private LiveData objects is filled only by its matching subscribe method and
     * handed out through that method's return value.
     */
    private val loginStatusLiveData = MutableLiveData<LoginTokenInvalidEvent>()
    private val accountChangeLiveData = MutableLiveData<AccountChangeEvent>()
    private val balanceChangeLiveData = MutableLiveData<BalanceChangeEvent>()
    private val userInfoChangeLiveData = MutableLiveData<UserInfoChangeEvent>()
    private val cartChangeLiveData = MutableLiveData<CartChangeEvent>()
    private val memberStatusChangeLiveData = MutableLiveData<MemberStatusChangeEvent>()
    private val logoutLiveData = MutableLiveData<LogoutEvent>()

    //这是一个基础数据LiveData
    val baseData = MutableLiveData<HttpResponse<BaseResponse>>()

    /**
     * Protected so subclasses can add their own subscriptions and have them disposed along with
     * these in onCleared.
     */
    protected val dispose = CompositeDisposable()

    /**
     * Disposal happens only if something was added. Once the container is disposed, RxJava
     * disposes anything added later at once, so subscribe methods called after clearing deliver
     * nothing.
     */
    public override fun onCleared() {
        //clear all
        if (dispose.size() > 0) {
            if (!dispose.isDisposed) {
                dispose.dispose()
            }
        }
    }

    /**
     * 登陆失效
     */
    fun loginStatusSubscribe(): MutableLiveData<LoginTokenInvalidEvent> {
        // observeOn moves delivery to the main thread because setValue must be called there; an
        // error is only printed, and it also ends this subscription.
        val disposable = RxBus.toObservable(LoginTokenInvalidEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ loginStatusLiveData.setValue(it) },
                { obj: Throwable -> obj.printStackTrace() })
        // Each call adds a separate subscription feeding the same LiveData, so two calls make
        // every event set it twice.
        dispose.add(disposable)
        return loginStatusLiveData
    }

    /**
     * 账号变动
     */
    fun accountChangeSubscribe(): MutableLiveData<AccountChangeEvent> {
        val disposable = RxBus.toObservable(AccountChangeEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ accountChangeLiveData.setValue(it) },
                { obj: Throwable -> obj.printStackTrace() })
        dispose.add(disposable)
        return accountChangeLiveData
    }

    /**
     * 余额变动
     */
    fun balanceChangeSubscribe(): MutableLiveData<BalanceChangeEvent> {
        // The event classes carry no fields, so observers learn only that a change happened.
        val disposable = RxBus.toObservable(BalanceChangeEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ balanceChangeLiveData.setValue(it) },
                { obj: Throwable -> obj.printStackTrace() })
        dispose.add(disposable)
        return balanceChangeLiveData
    }

    /**
     * 用户信息修改
     */
    fun userInfoChangeSubscribe(): MutableLiveData<UserInfoChangeEvent> {
        val disposable = RxBus.toObservable(UserInfoChangeEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ userInfoChangeLiveData.setValue(it) },
                { obj: Throwable -> obj.printStackTrace() })
        dispose.add(disposable)
        return userInfoChangeLiveData
    }

    /**
     * 购物车信息变化
     */
    fun cartChangeSubscribe(): MutableLiveData<CartChangeEvent> {
        val disposable = RxBus.toObservable(CartChangeEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ cartChangeLiveData.setValue(it) },
                { obj: Throwable -> obj.printStackTrace() })
        dispose.add(disposable)
        return cartChangeLiveData
    }

    /**
     * 会员状态改变
     */
    fun memberStatusChangeSubscribe(): MutableLiveData<MemberStatusChangeEvent> {
        val disposable = RxBus.toObservable(MemberStatusChangeEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ memberStatusChangeLiveData.setValue(it) },
                { obj: Throwable -> obj.printStackTrace() })
        dispose.add(disposable)
        return memberStatusChangeLiveData
    }

    /**
     * 退出登陆
     */
    fun logoutSubscribe(): MutableLiveData<LogoutEvent> {
        // The returned LiveData keeps the last logout event, so an observer that attaches later
        // still receives it.
        val disposable = RxBus.toObservable(LogoutEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ logoutLiveData.setValue(it) },
                { obj: Throwable -> obj.printStackTrace() })
        dispose.add(disposable)
        return logoutLiveData
    }

}
