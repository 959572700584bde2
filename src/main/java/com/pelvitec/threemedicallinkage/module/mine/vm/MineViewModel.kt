/*
 * Holds the screen state for the personal section. Each request method calls MineManager or
 * HomeManager with a ViewModelSubscribeListener built on one LiveData field, then adds the
 * returned handle to dispose. Most calls read the account's gkey from AccountManager at call time.
 * insertFeedbackInfo chains two requests: it uploads the picture first and sends the feedback from
 * the upload's success callback. isResidentAuth and isTimeValid check input locally, toast the
 * first problem they find, and return whether the request may go ahead.
 */
package com.pelvitec.threemedicallinkage.module.mine.vm

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.ToastUtils
import com.pelvitec.lib.base.BaseApplication
import com.pelvitec.lib.base.BaseViewModel
import com.pelvitec.lib.base.UploadResponse
import com.pelvitec.lib.http.BaseResponse
import com.pelvitec.lib.http.HttpResponse
import com.pelvitec.lib.http.ViewModelSubscribeListener
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.BaseDoubleResultResponse
import com.pelvitec.threemedicallinkage.module.home.entity.FamilyResponse
import com.pelvitec.threemedicallinkage.module.home.entity.UserHealthyData
import com.pelvitec.threemedicallinkage.module.home.entity.UserHealthyResponse
import com.pelvitec.threemedicallinkage.module.home.entity.VersionEntity
import com.pelvitec.threemedicallinkage.module.home.model.HomeManager
import com.pelvitec.threemedicallinkage.module.mine.entity.AboutResponse
import com.pelvitec.threemedicallinkage.module.mine.entity.AppealResponse
import com.pelvitec.threemedicallinkage.module.mine.entity.AuthPutResponse
import com.pelvitec.threemedicallinkage.module.mine.entity.AuthResponse
import com.pelvitec.threemedicallinkage.module.mine.entity.MedicalListEntity
import com.pelvitec.threemedicallinkage.module.mine.entity.MedicalResultEntity
import com.pelvitec.threemedicallinkage.module.mine.entity.MedicalUseResponse
import com.pelvitec.threemedicallinkage.module.mine.entity.MineResponse
import com.pelvitec.threemedicallinkage.module.mine.entity.MineResult
import com.pelvitec.threemedicallinkage.module.mine.entity.MySubscribeResponse
import com.pelvitec.threemedicallinkage.module.mine.entity.ProvincesResponse
import com.pelvitec.threemedicallinkage.module.mine.model.MineManager
import com.pelvitec.threemedicallinkage.utils.CheckCardId
import com.pelvitec.threemedicallinkage.utils.DateFormatUtils

/**
 * baseData from BaseViewModel receives the replies of updatePersonalInfomation,
 * insertFeedbackInfo, insertUserHealthy and logout alike, so an observer of it cannot tell which
 * request answered.
 */
class MineViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Both managers are created with the view model; queryFamily and getVersion go through
     * homeManager, and every other request goes through mineManager.
     */
    private val mineManager = MineManager()
    private val homeManager = HomeManager()

    //个人信息
    val mineData = MutableLiveData<HttpResponse<MineResponse>>()

    //是否实名认证
    val authData = MutableLiveData<HttpResponse<AuthResponse>>()

    //人脸实名认证结果
    val authPutData = MutableLiveData<HttpResponse<AuthPutResponse>>()

    //关于我们
    val aboutData = MutableLiveData<HttpResponse<AboutResponse>>()

    //申诉列表
    val appealData = MutableLiveData<HttpResponse<AppealResponse>>()

    //提交申诉结果
    val addAppealData = MutableLiveData<HttpResponse<BaseResponse>>()

    //反馈图片上传结果
    val imgUpdateData = MutableLiveData<HttpResponse<UploadResponse>>()

    //头像上传结果
    val avaterData = MutableLiveData<HttpResponse<BaseResponse>>()

    //家族病史
    val mineHistoryData = MutableLiveData<HttpResponse<BaseResponse>>()

    //省、市、区县、乡镇、村
    val getProvinceData = MutableLiveData<HttpResponse<ProvincesResponse>>()
    /**
     * One field per address level (cities, counties, towns, villages), so each level's list
     * arrives on its own field; each level's call takes the key its caller passes in.
     */
    val getCitiesData = MutableLiveData<HttpResponse<ProvincesResponse>>()
    val getCountiesData = MutableLiveData<HttpResponse<ProvincesResponse>>()
    val getTownsData = MutableLiveData<HttpResponse<ProvincesResponse>>()
    val getVillageData = MutableLiveData<HttpResponse<ProvincesResponse>>()

    //参保缴费记录
    val queryInsureLiveData = MutableLiveData<HttpResponse<BaseDoubleResultResponse<MedicalListEntity>>>()

    //医保使用记录
    val medicalUseData = MutableLiveData<HttpResponse<MedicalUseResponse>>()

    //医保结算记录
    val medicalResultData = MutableLiveData<HttpResponse<MedicalResultEntity>>()

    //个人健康档案
    val userHealthyData = MutableLiveData<HttpResponse<UserHealthyResponse>>()

    //托管家庭档案
    val dailyHealthData = MutableLiveData<HttpResponse<FamilyResponse>>()

    //预约挂号记录
    val queryOrderRData = MutableLiveData<HttpResponse<MySubscribeResponse>>()

    //版本信息
    val getVersionData = MutableLiveData<HttpResponse<VersionEntity>>()

    fun getPersonalInfomation() {
        dispose.add(mineManager.getPersonalInfomation(ViewModelSubscribeListener(mineData)))
    }

    fun isRealNameAuthorized() {
        dispose.add(mineManager.isRealNameAuthorized(ViewModelSubscribeListener(authData)))
    }

    fun faceVerifyV2(name: String, idcard: String, imgUrl: String) {
        // Sends the name, ID number and photo URL as given; isResidentAuth checks these same three
        // values locally.
        dispose.add(mineManager.faceVerifyV2(name, idcard, imgUrl, ViewModelSubscribeListener(authPutData)))
    }

    fun queryAboutUsInfo() {
        dispose.add(mineManager.queryAboutUsInfo(ViewModelSubscribeListener(aboutData)))
    }

    fun queryAppealInfo() {
        // The gkey is read when the call is made, so a request after an account change uses the
        // new key.
        dispose.add(mineManager.queryAppealInfo(AccountManager.getGkey(), ViewModelSubscribeListener(appealData)))
    }

    fun insertAppealInfo(title: String, type: String, content: String) {
        dispose.add(
            mineManager.insertAppealInfo(
                AccountManager.getGkey(), title, type, content,
                ViewModelSubscribeListener(addAppealData)
            )
        )
    }

    //意见反馈：有图片时先上传图片，再提交反馈
    fun insertFeedbackInfo(detail: String, imgPath: String, phone: String) {
        // With no picture, the feedback is sent at once, with the empty imgPath as its image value
        // and no upload.
        if (TextUtils.isEmpty(imgPath)) {
            dispose.add(mineManager.insertFeedbackInfo(AccountManager.getGkey(), detail, imgPath, phone, ViewModelSubscribeListener(baseData)))
            return
        }
        // super.onSuccess still hands the upload reply to the listener built on imgUpdateData
        // before the feedback request is built.
        val listener = object : ViewModelSubscribeListener<UploadResponse>(imgUpdateData) {
            override fun onSuccess(resp: UploadResponse) {
                super.onSuccess(resp)
                // Each uploaded file becomes bucketName/fileName, joined by commas. Two results in
                // bucket b named x.png and y.png give "b/x.png,b/y.png"; an empty result gives "".
                val imgUrl = resp.result.joinToString(",") { it.bucketName + "/" + it.fileName }
                // The second request is added to dispose from inside the callback, so dispose
                // holds it as well.
                dispose.add(mineManager.insertFeedbackInfo(AccountManager.getGkey(), detail, imgUrl, phone, ViewModelSubscribeListener(baseData)))
            }
        }
        // Business accounts upload through uploadImages and all others through uploadPicture; both
        // get the same "medical" and "feedback" arguments and the same listener.
        dispose.add(
            if (AccountManager.getIsBusiness()) mineManager.uploadImages("medical", "feedback", imgPath, listener)
            else mineManager.uploadPicture("medical", "feedback", imgPath, listener)
        )
    }

    fun updatePersonalInfomation(mineInfo: MineResult?) {
        // mineInfo may be null and is handed on unchanged.
        dispose.add(mineManager.updatePersonalInfomation(AccountManager.getGkey(), mineInfo, ViewModelSubscribeListener(baseData)))
    }

    fun updateAvater(imgUrl: String) {
        dispose.add(mineManager.updateAvater(AccountManager.getGkey(), imgUrl, ViewModelSubscribeListener(avaterData)))
    }

    fun getProvincesByCountry() {
        // the country level has no parent key in the app: the empty key asks for the top level
        dispose.add(mineManager.getProvincesByCountry("", ViewModelSubscribeListener(getProvinceData)))
    }

    fun getCitiesByProvince(key: String) {
        dispose.add(mineManager.getCitiesByProvince(key, ViewModelSubscribeListener(getCitiesData)))
    }

    fun getCountiesByCity(key: String) {
        dispose.add(mineManager.getCountiesByCity(key, ViewModelSubscribeListener(getCountiesData)))
    }

    fun getTownsByCounty(key: String) {
        dispose.add(mineManager.getTownsByCounty(key, ViewModelSubscribeListener(getTownsData)))
    }

    fun getCommitteesByTown(key: String) {
        // The village level calls getCommitteesByTown and fills getVillageData.
        dispose.add(mineManager.getCommitteesByTown(key, ViewModelSubscribeListener(getVillageData)))
    }

    fun queryMedicalList(idCard: String, start: String, end: String) {
        // The dates go out as given; isTimeValid checks them locally.
        dispose.add(mineManager.queryMedicalList(idCard, start, end, ViewModelSubscribeListener(queryInsureLiveData)))
    }

    fun queryMedicalInsurance(idCard: String, start: String, end: String) {
        dispose.add(mineManager.queryMedicalInsurance(idCard, start, end, ViewModelSubscribeListener(medicalUseData)))
    }

    fun queryMedicalInsuranceSetEmpty(idCard: String, start: String, end: String) {
        // Takes the same arguments as queryMedicalInsurance but replies to medicalResultData.
        dispose.add(mineManager.queryMedicalInsuranceSetEmpty(idCard, start, end, ViewModelSubscribeListener(medicalResultData)))
    }

    fun queryUserHealthy(gkey: String) {
        // Unlike most calls here, the gkey comes from the caller rather than from AccountManager.
        dispose.add(mineManager.queryUserHealthy(gkey, ViewModelSubscribeListener(userHealthyData)))
    }

    fun insertUserHealthy(dearGkey: String, dearName: String, item: UserHealthyData?) {
        // Sends the account's gkey and nickname together with the relative's gkey and name, plus
        // the record, which may be null.
        dispose.add(
            mineManager.insertUserHealthy(
                AccountManager.getGkey(), AccountManager.nickname, dearGkey, dearName, item,
                ViewModelSubscribeListener(baseData)
            )
        )
    }

    fun queryFamily() {
        // Family records come through homeManager, for the account's gkey.
        dispose.add(homeManager.queryFamily(AccountManager.getGkey(), ViewModelSubscribeListener(dailyHealthData)))
    }

    fun queryOrderRegistrInfoVo(name: String, idCard: String, page: String, size: String) {
        // The paging values are strings and pass through unchanged.
        dispose.add(mineManager.queryOrderRegistrInfoVo(name, idCard, page, size, ViewModelSubscribeListener(queryOrderRData)))
    }

    fun getVersion() {
        dispose.add(homeManager.getVersion(ViewModelSubscribeListener(getVersionData)))
    }

    fun logout() {
        dispose.add(mineManager.logout(ViewModelSubscribeListener(baseData)))
    }

    /**
     * 实名认证输入有效性
     */
    fun isResidentAuth(name: String, idcard: String, imgUrl: String): Boolean {
        // Checks run in this order: name present, ID number present, ID number format, photo
        // present. The first failure toasts and returns false, so at most one message is shown.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.face_name_hint))
            return false
        }
        if (TextUtils.isEmpty(idcard)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.face_id_hint))
            return false
        }
        // CheckCardId returns "" for a valid number, so any other text is itself the message
        // shown.
        val check = CheckCardId.iDCardValidate(idcard)
        if (!TextUtils.isEmpty(check)) {
            ToastUtils.showShort(check)
            return false
        }
        if (TextUtils.isEmpty(imgUrl)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.hint_auth_photo))
            return false
        }
        return true
    }

    /**
     * 查询时间段有效性
     */
    fun isTimeValid(start: String, end: String): Boolean {
        if (TextUtils.isEmpty(start)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.hint_start_date))
            return false
        }
        if (TextUtils.isEmpty(end)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.hint_end_date))
            return false
        }
        // Only a start later than the end is refused; equal values pass.
        if (DateFormatUtils.parseToLong(start) > DateFormatUtils.parseToLong(end)) {
            ToastUtils.showShort(BaseApplication.getInstance().resources.getString(R.string.hint_date_order))
            return false
        }
        return true
    }
}
