/*
 * Turns each LoginApi call into a subscription: each method builds the Observable from a service
 * provided by BaseManager, wraps the caller's SubscribeListener, and hands both to a BaseManager
 * subscribe method. It returns the resulting Disposable so the caller can cancel the request.
 * Every method except oAuth goes through apiService and subscribe with a
 * ResponseSubscribeListener; oAuth alone uses apiService2 with NoCodesubscribe and
 * NoCodeSubscribeListener. Results reach the caller only through the listener, never through a
 * return value.
 */
package com.pelvitec.threemedicallinkage.module.login.model

import com.pelvitec.lib.http.BaseManager
import com.pelvitec.lib.http.BaseResponse
import com.pelvitec.lib.http.NoCodeSubscribeListener
import com.pelvitec.lib.http.ResponseSubscribeListener
import com.pelvitec.lib.http.SubscribeListener
import com.pelvitec.threemedicallinkage.module.login.entity.LoginDocResponse
import com.pelvitec.threemedicallinkage.module.login.entity.LoginResponse
import com.pelvitec.threemedicallinkage.module.login.entity.SendCodeResponse
import com.pelvitec.threemedicallinkage.module.login.entity.TokenResponse

import io.reactivex.disposables.Disposable

class LoginManager : BaseManager<LoginApi>(LoginApi::class.java) {
    /**
     * The caller's listener is not passed on directly but wrapped in a new
     * ResponseSubscribeListener on each call; most methods below repeat this exact shape.
     */
    fun mobileLogin(mobile: String, pwd: String, identity: String, listener: SubscribeListener<LoginResponse>): Disposable {
        return super.subscribe(apiService.mobileLogin(mobile, pwd, identity), ResponseSubscribeListener(listener))
    }

    fun doctorLogin(mobile: String, pwd: String, identity: String, listener: SubscribeListener<LoginDocResponse>): Disposable {
        return super.subscribe(apiService.doctorLogin(mobile, pwd, identity), ResponseSubscribeListener(listener))
    }

    fun mobileCodeLogin(mobile: String, codeKey: String, codeValue: String, identity: String, listener: SubscribeListener<LoginResponse>): Disposable {
        return super.subscribe(apiService.mobileCodeLogin(mobile, codeKey, codeValue, identity), ResponseSubscribeListener(listener))
    }


    /**
     * Only method using apiService2 and the NoCode subscribe path. Arguments pass straight
     * through, so mobile lands in the username form field, password in the password field and
     * grant_type in grant_type.
     */
    fun oAuth(mobile: String, password: String, grant_type: String, listener: SubscribeListener<TokenResponse>): Disposable {
        return super.NoCodesubscribe(apiService2.oAuth(mobile, password, grant_type), NoCodeSubscribeListener(
                listener))
    }

    fun phoneRegister(identity: String, phoneNum: String, account: String,
                      pwd: String, codeKey: String, codeValue: String, listener: SubscribeListener<BaseResponse>): Disposable {
        return super.subscribe(apiService.phoneRegister(identity, phoneNum, account, pwd, codeKey, codeValue), ResponseSubscribeListener(listener))
    }
    /**
     * Sends phone as both the ID and the phoneNum query values, so callers supply no separate
     * account; use sendCode when the account differs from the phone number.
     */
    fun sendValidationCode(phone: String, template: String, listener: SubscribeListener<SendCodeResponse>): Disposable {
        return super.subscribe(apiService.sendValidationCode(phone, phone, template), ResponseSubscribeListener(
                listener))
    }
    fun sendCode(phone: String, account: String, template: String, listener: SubscribeListener<SendCodeResponse>): Disposable {
        return super.subscribe(apiService.sendCode(phone, account, template), ResponseSubscribeListener(
                listener))
    }
    /**
     * code is forwarded as the codeValue query value, placed third to match resetPhone's parameter
     * order.
     */
    fun resetPhone(codeKey: String, newPhone: String, code: String, listener: SubscribeListener<BaseResponse>): Disposable {
        return super.subscribe(apiService.resetPhone(codeKey, newPhone, code), ResponseSubscribeListener(
                listener))
    }

    fun getPhoneNum(id: String, listener: SubscribeListener<BaseResponse>): Disposable {
        return super.subscribe(apiService.getPhoneNum(id), ResponseSubscribeListener(
                listener))
    }
    fun resetPWD(id: String, newPwd: String, codeKey: String, codeValue: String, listener: SubscribeListener<BaseResponse>): Disposable {
        return super.subscribe(apiService.resetPWD(id,newPwd, codeKey, codeValue), ResponseSubscribeListener(
                listener))
    }
    /**
     * The four agreement and privacy calls take no arguments and differ only in which endpoint
     * they subscribe to.
     */
    fun getPrivacy(listener: SubscribeListener<BaseResponse>): Disposable {
        return super.subscribe(apiService.getPrivacy(), ResponseSubscribeListener(
                listener))
    }

    fun queryServiceAgreement(listener: SubscribeListener<BaseResponse>): Disposable {
        return super.subscribe(apiService.queryServiceAgreement(), ResponseSubscribeListener(
                listener))
    }

    fun queryPrivacyAgreement(listener: SubscribeListener<BaseResponse>): Disposable {
        return super.subscribe(apiService.queryPrivacyAgreement(), ResponseSubscribeListener(
                listener))
    }

    fun queryExemptionAgreement(listener: SubscribeListener<BaseResponse>): Disposable {
        return super.subscribe(apiService.queryExemptionAgreement(), ResponseSubscribeListener(
                listener))
    }

}
