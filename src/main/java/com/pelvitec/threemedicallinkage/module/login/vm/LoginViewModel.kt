/*
 * Drives the app's login, registration and forgot-password screens by checking form input and then
 * starting network requests through one LoginManager. Each public action first runs a private
 * check that shows a toast for the first empty or mismatched field and returns false, and only
 * then calls LoginManager. Each call gets a ViewModelSubscribeListener built around one of the
 * MutableLiveData fields, and the handle it returns is added to the inherited dispose collection.
 * Some steps depend on earlier calls: oAuth reads the account and password that login or
 * doctorLogin stored, and resetPWD reads the id that getPhoneNum stored.
 */
package com.pelvitec.threemedicallinkage.module.login.vm

import android.app.Application
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.blankj.utilcode.util.ToastUtils
import com.pelvitec.lib.base.BaseApplication
import com.pelvitec.lib.base.BaseViewModel
import com.pelvitec.lib.http.BaseResponse
import com.pelvitec.lib.http.HttpResponse
import com.pelvitec.lib.http.ViewModelSubscribeListener
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.login.entity.LoginDocResponse
import com.pelvitec.threemedicallinkage.module.login.entity.LoginResponse
import com.pelvitec.threemedicallinkage.module.login.entity.SendCodeResponse
import com.pelvitec.threemedicallinkage.module.login.entity.TokenResponse
import com.pelvitec.threemedicallinkage.module.login.model.LoginManager
import com.pelvitec.threemedicallinkage.module.login.ui.LoginActivity

/**
 * Besides the fields declared here, the class uses two inherited members: dispose, which collects
 * every request handle, and baseData, which resetPhone passes to its listener.
 */
class LoginViewModel(application: Application) : BaseViewModel (application){


    /**
     * newAccount and newPwd are written by login and doctorLogin before validation runs, so
     * rejected input still replaces them; oAuth is their only reader.
     */
    private var newAccount: String? = null
    private var newPwd: String? = null
    //忘记密码 登录页面存储id 跳转到验证页面
    var forgetId: String? = null
    /**
     * Every request in this class goes through this single LoginManager instance.
     */
    private val loginManager = LoginManager()
    val pageIndexLiveData = MutableLiveData<LoginActivity.Index>()
    val loginLiveData = MutableLiveData<HttpResponse<LoginResponse>>()
    val doctorLogin = MutableLiveData<HttpResponse<LoginDocResponse>>()
    //验证码登录
    val loginCodeData = MutableLiveData<HttpResponse<LoginResponse>>()
    //注册的liveData
    val registerData = MutableLiveData<HttpResponse<BaseResponse>>()
    //忘记密码的liveData
    val forgetData = MutableLiveData<HttpResponse<BaseResponse>>()
    /**
     * oAuthCode and oAuth pass the same tokenData to their listeners, so an observer cannot tell
     * which of the two produced a token.
     */
    val tokenData = MutableLiveData<HttpResponse<TokenResponse>>()
    /**
     * Five methods share privacyData: getPrivacy and the service, privacy and exemption agreement
     * queries.
     */
    val privacyData = MutableLiveData<HttpResponse<BaseResponse>>()
    /**
     * sendValidationCode targets sendValidation; sendCode targets sendCodeData.
     */
    val sendValidation = MutableLiveData<HttpResponse<SendCodeResponse>>()
    val sendCodeData = MutableLiveData<HttpResponse<SendCodeResponse>>()
    //获取忘记密码手机号的liveData
    val phoneNumData = MutableLiveData<HttpResponse<BaseResponse>>()

    /**
     * Password login with a phone number as the id; if either field is empty, a toast is shown and
     * no request is made.
     */
    fun login(id:String,pwd:String,identity: String) {
        newAccount = id
        newPwd = pwd
        if (isPhoneValid(id) && isPwdValid(pwd)) {
            dispose.add(loginManager.mobileLogin(id, pwd,identity,object: ViewModelSubscribeListener<LoginResponse>(loginLiveData){}))

        }
    }

    //验证码登录
    fun loginCode(phoneNum:String,codeKey:String,codeValue:String,identity: String):MutableLiveData<HttpResponse<LoginResponse>>{
        // isCodesValid takes the code value first and the key second, so its toasts follow that
        // order.
        if (isPhoneValid(phoneNum) && isCodesValid(codeValue,codeKey)) {
            dispose.add(loginManager.mobileCodeLogin(phoneNum, codeKey, codeValue,identity, object : ViewModelSubscribeListener<LoginResponse>(loginCodeData) {}))
        }
        // Returned whether or not a request started, so the caller can observe it straight away.
        return loginCodeData
    }

    /**
     * Follows the same checks and stored-credential steps as login but targets the doctorLogin
     * LiveData; the listener's type argument is inferred from that field.
     */
    fun doctorLogin(id:String,pwd:String,identity: String) {
        newAccount = id
        newPwd = pwd
        if (isPhoneValid(id) && isPwdValid(pwd)) {
            dispose.add(
                loginManager.doctorLogin(
                    id,
                    pwd,
                    identity,
                    ViewModelSubscribeListener(
                        doctorLogin
                    )
                )
            )

        }
    }
    //用手机号和验证码获取 oauth
    fun oAuthCode(grant_type: String,phoneNum:String,codeKey:String) {
        // The phone number and codeKey go into the same argument positions that oAuth fills with
        // the stored account and password.
        dispose.add(loginManager.oAuth(phoneNum,codeKey, grant_type,object: ViewModelSubscribeListener<TokenResponse>(tokenData){}))
    }
    //用保存的账号和密码获取 oauth
    fun oAuth(grant_type: String) {
        // Call this only after login or doctorLogin; Kotlin's toString on a null String gives the
        // text "null", and that text is what would be sent.
        dispose.add(loginManager.oAuth(newAccount.toString(), newPwd.toString(), grant_type,object: ViewModelSubscribeListener<TokenResponse>(tokenData){}))
    }
    //验证码注册
    fun phoneRegister(identity:String,phoneNum:String,account:String,pwd:String,pwdAgain: String,codeKey:String,codeValue:String) {
        // The account argument is never checked; only the phone, both passwords, their match, the
        // code value and the code key are.
        if (isRegister(phoneNum,pwd,pwdAgain,codeValue,codeKey)) {
            dispose.add(loginManager.phoneRegister(identity,phoneNum,account,pwd,codeKey,codeValue,ViewModelSubscribeListener(registerData)))
        }
    }
    //发送登录验证码
    fun sendValidationCode(phone:String,template:String) {
        // isCodeValid checks only that the phone is non-empty; the template is passed on without a
        // check.
        if (isCodeValid(phone)) {
            dispose.add(
                loginManager.sendValidationCode(
                    phone,
                    template,
                    object : ViewModelSubscribeListener<SendCodeResponse>(sendValidation) {})
            )
        }
    }
    //验证码登录获取验证码
    fun sendCode(phone: String, account: String, template: String){
        // The only request here with no input check at all.
        dispose.add(loginManager.sendCode(phone,account,template,object : ViewModelSubscribeListener<SendCodeResponse>(sendCodeData){}))
    }

    //忘记密码 获取验证码后点击下一步
    fun resetPhone(codeKey:String,newPhone:String,code:String){

        // The listener targets the inherited baseData, not one of this class's own fields.
        if (isResetPhone(newPhone, code, codeKey)) {
            dispose.add(loginManager.resetPhone(codeKey,newPhone,code,object:ViewModelSubscribeListener<BaseResponse>(
                baseData
            ){}))
        }
    }

    //忘记密码第一步 获取手机号码
    fun getPhoneNum(id:String){
        // forgetId is stored before the emptiness check, and resetPWD later reads it, so this step
        // must come first.
        forgetId = id
        if(isIdValid(id)){
            dispose.add(loginManager.getPhoneNum(id,object:ViewModelSubscribeListener<BaseResponse>(
                phoneNumData
            ){}))
        }
    }

    //重置密码
    fun resetPWD(newPwd:String,pwdAgain:String,codeKey:String,codeValue:String){
        if (isResetPw(newPwd, pwdAgain,codeValue,codeKey)){
            // forgetId.toString() sends the id stored by getPhoneNum.
            dispose.add(loginManager.resetPWD(forgetId.toString(),newPwd,codeKey,codeValue,object: ViewModelSubscribeListener<BaseResponse>(forgetData){}))
        }
    }


    fun getPrivacy(){
        dispose.add(loginManager.getPrivacy(object : ViewModelSubscribeListener<BaseResponse>(privacyData){}))
    }
    //服务协议
    fun queryServiceAgreement(){
        dispose.add(loginManager.queryServiceAgreement(object : ViewModelSubscribeListener<BaseResponse>(privacyData) {}))
    }
    //隐私政策
    fun queryPrivacyAgreement(){
        dispose.add(loginManager.queryPrivacyAgreement(object :ViewModelSubscribeListener<BaseResponse>(privacyData){}))
    }
    //免责声明
    fun queryExemptionAgreement(){
        dispose.add(loginManager.queryExemptionAgreement(object : ViewModelSubscribeListener<BaseResponse>(privacyData){}))
    }
    /**
     * Checks run top to bottom and stop at the first failure, so only one toast appears; for
     * example, with an empty phone and mismatched passwords, only the phone message is shown.
     */
    private fun isRegister (phoneNum:String,pwd:String,pwdAgain:String,codeValue:String,codeKey: String):Boolean {
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.login_phone))
            return false
        } else if (TextUtils.isEmpty(pwd)){
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.register_password))
            return false
        } else if (TextUtils.isEmpty(pwdAgain)){
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.register_pw_again))
            return false
        } else if (pwd != pwdAgain){
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.register_pw_equals))
            return false
        } else if (TextUtils.isEmpty(codeValue)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.login_note_code))
            return false
        }else if (TextUtils.isEmpty(codeKey)){
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.login_error_code))
            return false
        }
        return true
    }

    private fun isIdValid(id: String): Boolean {
        if (TextUtils.isEmpty(id)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.forget_first_hint))
            return false
        }
        return true
    }

    /**
     * Public, unlike the other checks, and it tests only that the phone is non-empty.
     */
    fun isCodeValid(phone: String):Boolean{
        if (TextUtils.isEmpty(phone)){
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.login_phone))
            return false
        }
        return true
    }

    /**
     * Same order as isRegister's password part: new password, repeat, match, then code value and
     * key.
     */
    private fun isResetPw (newpw:String,pwAgain:String,codeValue:String,codeKey: String):Boolean{
        if (TextUtils.isEmpty(newpw)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.hint_changepw_pw))
            return false
        }else if (TextUtils.isEmpty(pwAgain)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.hint_changepw_equi))
            return false
        } else if (newpw != pwAgain) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.hint_changepw_yi))
            return false
        }
        else if (TextUtils.isEmpty(codeValue)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.login_note_code))
            return false
        }else if (TextUtils.isEmpty(codeKey)){
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.login_error_code))
            return false
        }
            return true
    }

    /**
     * Unlike the other checks, an empty phone here shows R.string.hint_change_pw.
     */
    private fun isResetPhone(phone:String,code:String,codeKey: String):Boolean{
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.hint_change_pw))
            return false
        }else if (TextUtils.isEmpty(code)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.login_note_code))
            return false
        }else if (TextUtils.isEmpty(codeKey)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.login_error_code))
            return false
        }else
            return true
    }

    /**
     * Checks format without a toast; !! throws on null. "12345678901" passes (starts with 1, 11
     * characters), while "1234567890" fails because it has only 10.
     */
    fun  checkMobile(mobileNo:String?):Boolean{
        if (mobileNo!!.startsWith("1") && mobileNo.length == 11) {
            return true;
        }
        return false;
    }

    /**
     * Tests emptiness only; the number's format is not checked here.
     */
    private fun isPhoneValid(mobile: String): Boolean {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.login_phone))
            return false
        }
        return true
    }

    /**
     * The parameter named mobile holds the password here.
     */
    private fun isPwdValid(mobile: String): Boolean {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.login_password))
            return false
        }
        return true
    }

    /**
     * Here mobile is the code value; an empty value is reported before an empty key.
     */
    private fun isCodesValid(mobile: String,codeKey: String): Boolean {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.login_note_code))
            return false
        }else if (TextUtils.isEmpty(codeKey)){
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.login_error_code))
            return false
        }
        return true
    }



}
